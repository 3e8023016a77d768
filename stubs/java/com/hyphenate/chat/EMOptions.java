// Stand-in for the chat SDK's client options: the stand-in client takes none.
package com.hyphenate.chat;

public class EMOptions {
}
