package com.eltetro.tianzun.app.lhdjapplication.utils;

/**
 * Video thumbnail loader. Only named as a field type; the app shows no video thumbnails.
 */
public class MyVideoThumbLoader {
}
