/*
 * Returns fixed byte sequences for pan, tilt, zoom and focus actions, each picked by a selector
 * through a switch and built as a new array per call. Up and down frames are 12 bytes, right, left
 * and stop-movement frames are 11, and focus and zoom frames are 10. A selector that matches no
 * case, STOP included, gets an empty array rather than a frame, so a caller passing the result on
 * unchecked sends nothing.
 */
package art.servers.cameraserver.ptz.protocols;

public class PelcoProtocolConstructor {
    // Devolvemos las constantes
    public static final short STOP = -1;
    /**
     * Selector values; ZOOM_IN and ZOOM_OUT also choose the two directions in startFocus.
     */
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;

    /**
     * The (byte) casts store values above 127 as negative bytes with the same bit pattern, e.g.
     * 224 becomes -32 and is sent as 0xE0.
     */
    public static byte[] startMovement(int address, int movement, int speed){
        switch(movement){
            case UP: { //OR TOP-UP
                byte[] command = new byte[12];
                command[0] = (byte) 0;
                command[1] = (byte) 0;
                command[2] = (byte) 102;//66 //DE 00 A 20 DEFINE LA CAMARA
                command[3] = (byte) 0;
                command[4] = (byte) 128;
                command[5] = (byte) 128;
                command[6] = (byte) 0;
                command[7] = (byte) 0;
                command[8] = (byte) 120;
                command[9] = (byte) 102;
                command[10] = (byte) 126;
                command[11] = (byte) 224;
                return command;
            }
            // Differs from the UP frame only at indexes 4, 5 and 10.
            case DOWN: { //TOP-DOWN
                byte[] command = new byte[12];
                command[0] = (byte) 0;
                command[1] = (byte) 0;
                command[2] = (byte) 102;//66 //DE 00 A 20 DEFINE LA CAMARA
                command[3] = (byte) 0;
                command[4] = (byte) 0;
                command[5] = (byte) 224;
                command[6] = (byte) 0;
                command[7] = (byte) 0;
                command[8] = (byte) 120;
                command[9] = (byte) 102;
                command[10] = (byte) 254;
                command[11] = (byte) 224;
                return command;
            }
            // One byte shorter than the vertical frames.
            case RIGHT: { //TOP-RIGHT
                byte[] command = new byte[11];
                command[0] = (byte) 0;
                command[1] = (byte) 0;
                command[2] = (byte) 102;//66 //DE 00 A 20 DEFINE LA CAMARA
                command[3] = (byte) 0;
                command[4] = (byte) 24;
                command[5] = (byte) 0;
                command[6] = (byte) 120;
                command[7] = (byte) 254;
                command[8] = (byte) 102;
                command[9] = (byte) 230;
                command[10] = (byte) 6;
                return command;
            }
            // Differs from the RIGHT frame only at indexes 4 and 9.
            case LEFT: { //TOP-LEFT
                byte[] command = new byte[11];
                command[0] = (byte) 0;
                command[1] = (byte) 0;
                command[2] = (byte) 102;//66 //DE 00 A 20 DEFINE LA CAMARA
                command[3] = (byte) 0;
                command[4] = (byte) 96;
                command[5] = (byte) 0;
                command[6] = (byte) 120;
                command[7] = (byte) 254;
                command[8] = (byte) 102;
                command[9] = (byte) 158;
                command[10] = (byte) 6;
                return command;
            }
        }
        // Reached for STOP and any unknown selector.
        return new byte[0];
    }

    /**
     * Shares indexes 0 to 3, 7 and 8 with the RIGHT and LEFT frames; STOP passed to startMovement
     * does not produce this frame.
     */
    public static byte[] stopMovement(int address){
        byte[] command = new byte[11];
        command[0] = (byte)0;
        command[1] = (byte)0;
        command[2] = (byte)102;//66 //DE 00 A 20 DEFINE LA CAMARA
        command[3] = (byte)0;
        command[4] = (byte)0;
        command[5] = (byte)0;
        command[6] = (byte)0;
        command[7] = (byte)254;
        command[8] = (byte)102;
        command[9] = (byte)254;
        command[10] = (byte)0;
        return command;

    }

    /**
     * Focus frames start 0, 102 instead of 0, 0, 102, and the two cases differ only at indexes 2
     * and 8.
     */
    public static byte[] startFocus(int address, int focus){
        switch(focus){
            case ZOOM_IN: {
                byte[] command = new byte[10];
                command[0] = (byte)0;
                command[1] = (byte)102;
                command[2] = (byte)24;
                command[3] = (byte)0;
                command[4] = (byte)0;
                command[5] = (byte)0;
                command[6] = (byte)254;
                command[7] = (byte)102;
                command[8] = (byte)230;
                command[9] = (byte)128;
                return command;
            }
            case ZOOM_OUT: {
                byte[] command = new byte[10];
                command[0] = (byte)0;
                command[1] = (byte)102;
                command[2] = (byte)6;
                command[3] = (byte)0;
                command[4] = (byte)0;
                command[5] = (byte)0;
                command[6] = (byte)254;
                command[7] = (byte)102;
                command[8] = (byte)248;
                command[9] = (byte)128;
                return command;
            }
        }
        // Empty result for any selector other than ZOOM_IN or ZOOM_OUT.
        return new byte[0];
    }

    /**
     * Byte for byte the same as the stopZoom frame.
     */
    public static byte[] stopFocus(int address){
        byte[] command = new byte[10];
        command[0] = (byte)0;
        command[1] = (byte)102;
        command[2] = (byte)0;
        command[3] = (byte)0;
        command[4] = (byte)0;
        command[5] = (byte)0;
        command[6] = (byte)254;
        command[7] = (byte)102;
        command[8] = (byte)254;
        command[9] = (byte)0;
        return command;
    }

    /**
     * The two cases differ only at indexes 4 and 9.
     */
    public static byte[] startZoom(int address, int zoom){
        switch(zoom){
            case ZOOM_IN: {
                byte[] command = new byte[10];
                command[0] = (byte)0;
                command[1] = (byte)102;
                command[2] = (byte)0;
                command[3] = (byte)0;
                command[4] = (byte)30;
                command[5] = (byte)0;
                command[6] = (byte)254;
                command[7] = (byte)102;
                command[8] = (byte)254;
                command[9] = (byte)152;
                return command;
            }
            case ZOOM_OUT: {
                byte[] command = new byte[10];
                command[0] = (byte)0;
                command[1] = (byte)102;
                command[2] = (byte)0;
                command[3] = (byte)0;
                command[4] = (byte)120;
                command[5] = (byte)0;
                command[6] = (byte)254;
                command[7] = (byte)102;
                command[8] = (byte)254;
                command[9] = (byte)134;
                return command;
            }
        }
        return new byte[0];

    }

    /**
     * Same bytes as stopFocus: 254, 102, 254 at indexes 6 to 8 and zeros elsewhere after the
     * leading 0, 102.
     */
    public static byte[] stopZoom(int address){
        byte[] command = new byte[10];
        command[0] = (byte)0;
        command[1] = (byte)102;
        command[2] = (byte)0;
        command[3] = (byte)0;
        command[4] = (byte)0;
        command[5] = (byte)0;
        command[6] = (byte)254;
        command[7] = (byte)102;
        command[8] = (byte)254;
        command[9] = (byte)0;
        return command;
    }
}
