/*
 * Declares an empty public class with no fields or methods.
 */
package art.servers.cameraserver.controller;

public class SnapshotAnimatedGif {
    
}
