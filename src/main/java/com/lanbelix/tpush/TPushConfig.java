package com.lanbelix.tpush;

/**
 * Esta clase contiene varios ajustes globales.
 *
 * 
 */
public interface TPushConfig {

    /**
     * Global server host and version value used across the SDK.
     */
    String SERVER = "push-server.example";
    String VERSION = "1";
}
