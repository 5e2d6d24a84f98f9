/*
 * onDenied covers both cancelling the tip and coming back from settings still lacking a
 * permission.
 */
package com.galvonex.meeting.common.permission;

/**
 * Result of a {@link PermissionRequester} request: all permissions granted, or at least one refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
