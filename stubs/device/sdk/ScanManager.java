package device.sdk;

/**
 * Stand-in for the XT2 scanner SDK's ScanManager (not available here). Only the type is used: the
 * XT2 broadcast receiver binding hands one to its managed peer.
 */
public class ScanManager {
}
