package com.lanlavo.admin.constants;

/**
 * Kinds of P2P server.
 */
public enum P2PServerTypeEnum {
    /**
     * The only kind; renaming it changes what name() yields to callers.
     */
    LC
}
