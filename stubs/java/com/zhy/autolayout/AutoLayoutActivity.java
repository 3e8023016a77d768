// Stand-in for the screen-adaptation library's activity base (no registry serves the library).
// The library only rescales layout sizes; here screens keep the sizes written in their layouts.
package com.zhy.autolayout;

public class AutoLayoutActivity extends android.app.Activity {
}
