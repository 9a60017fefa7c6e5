// Stand-in for Fabric Loader's EnvType, not the real library.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
