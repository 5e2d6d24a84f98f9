/*
 * Declares the sandbox contract: setup with a SandboxConfig, readiness and enabled checks against
 * the Application, and switching mode by an integer type.
 */
package com.galvonex.sandbox.auth;

import android.app.Application;
import android.content.Context;

/**
 * 沙箱环境接口
 *
 */
public interface ISandbox
{
    void initSandbox( Context application, SandboxConfig sandboxConfig );

    boolean isSandboxReady( Application application );

    boolean isSandboxEnabled( Application application );

    void setSandboxMode( Context applicationContext, int sandboxType );
}
