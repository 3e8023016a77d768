package com.eltetro.tianzun.app.lhdjapplication.permission;

/**
 * Permission check result
 */
enum Permissions {
    /**
     * Permission been granted
     */
    GRANTED,
    /**
     * Permission denied
     */
    DENIED,
    /**
     * Permission denied and package not find
     */
    NOT_FOUND
}
