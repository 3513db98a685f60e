/*
 * Key store formats; each constant's name is passed unchanged to KeyStore.getInstance as the type.
 */
package com.branerix.security;

public enum KeyStoreType {
    JKS,
    PKCS12
}
