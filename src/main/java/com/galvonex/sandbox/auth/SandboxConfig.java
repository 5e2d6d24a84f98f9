package com.galvonex.sandbox.auth;

/**
 * Settings handed to {@link ISandbox#initSandbox}. No implementation of the sandbox exists yet, so it
 * carries nothing.
 */
public class SandboxConfig {
}
