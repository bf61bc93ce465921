package art.servers.cameraserver.ptz.protocols;

/**
 * Builds raw byte frames for dome cameras and sends nothing itself. Every frame carries the
 * address in bytes 1 and 2 and ends with a 7-bit checksum.
 */
public class BoschDomoProtocolConstructor {
    
    private static final short MIN_ZOOM_SPEED = 0;      //Movimiento lento
    private static final short MAX_ZOOM_SPEED = 7;      //Movimiento rápido
    private static final short MIN_PAN_SPEED = 0;      //Movimiento lento
    private static final short MAX_PAN_SPEED = 127;      //Movimiento rápido
    private static final short MIN_CLIENT_SPEED = 0;      //Movimiento lento del cliente
    private static final short MAX_CLIENT_SPEED = 100;      //Movimiento rápido del cliente
    
    public static final short STOP = -1;
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;
    
    /**
     * 
     * @param address Address of the camera
     * @param movement UP(0), DOWN(1), RIGHT(2), LEFT(3)
     * @param speed From 0 to 100
     * @return command generated
     */
    public static byte[] startMovement(int address, int movement,  int speed) {
        // Nine-byte layout: start byte, two address bytes, command 9, pan speed, tilt speed, zoom
        // speed, direction bits, checksum.
        byte[] command = new byte[9];
        //Start case. Byte 0 must contain the start byte 0x88 (1000 1000) hex
        command[0] = (byte) 0x88;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 9;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the tilt speed
        command[5] = 0x00;
        //Byte 6 is the Zoom speed
        command[6] = 0x00;
        // Byte 7 gets the direction bit added by the switch: UP 0x08, DOWN 0x04, RIGHT 0x01, LEFT
        // 0x02.
        command[7] = 0x00;
        // The same scaled speed goes into both the pan and tilt bytes, so a move along one axis
        // still carries a value for the other.
        int panTiltSpeed = getPanTiltSpeed(speed);
        // Zoom speed stays 0 here, so byte 6 is always 0x00 for movements.
        int zoomSpeed = 0;
        // The cases use BoschProtocolConstructor's constants, which have the same values 0..3 as
        // this class. Any other value, STOP included, leaves bytes 4 to 7 at zero and gives the
        // same frame as stopMovement.
        switch (movement) {
            case BoschProtocolConstructor.UP:
                command[4] = (byte) panTiltSpeed;
                command[5] = (byte) panTiltSpeed;
                command[6] = (byte) (zoomSpeed << 4);
                command[7] += 0x08;
                break;
            case BoschProtocolConstructor.DOWN:
                command[4]= (byte) panTiltSpeed;
                command[5]= (byte) panTiltSpeed;
                command[6]= (byte) (zoomSpeed << 4);
                command[7] += 0x04;
                break;
            case BoschProtocolConstructor.RIGHT:
                command[4]= (byte) panTiltSpeed;
                command[5]= (byte) panTiltSpeed;
                command[6]= (byte) (zoomSpeed << 4);
                command[7] += 0x01;
                break;
            case BoschProtocolConstructor.LEFT:
                command[4]= (byte) panTiltSpeed;
                command[5]= (byte) panTiltSpeed;
                command[6]= (byte) (zoomSpeed << 4);
                command[7] += 0x02;
                break;
        }
        //Checksum. Last byte holds the lower 7 bits of the sum of the previous bytes
        command[8] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6] + command[7]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @return command generated
     */
    public static byte[] stopMovement(int address) {
        // Address 200 splits into byte 1 = 1 (bits 7 and up) and byte 2 = 72 (low 7 bits). Bits
        // above bit 13 are dropped.
        byte[] command = new byte[9];
        //Start case. Byte 0 must contain the start byte 0x88 (1000 1000) hex
        command[0] = (byte) 0x88;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 9;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the tilt speed
        command[5] = 0x00;
        //Byte 6 is the Zoom speed
        command[6] = 0x00;
        command[7] = 0x00;
        // Bytes are summed as signed Java bytes. Each negative byte is off by 256, a multiple of
        // 128, so the low 7 bits do not change. For address 1: 0x88 + 0 + 1 + 9 = 146, and 146 &
        // 0x7F = 18.
        command[8] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6] + command[7]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @param focus IN (0) or OUT (1)
     * @return command generated
     */
    public static byte[] startFocus(int address, int focus) {
        // Seven-byte frame with start byte 0x86 and command 2. ZOOM_IN (0) sets byte 5 to 2 and
        // ZOOM_OUT (1) sets byte 4 to 2.
        byte[] command = new byte[7];
        //Start case. Byte 0 must contain the start byte 0x86 (1000 0110) hex
        command[0] = (byte) 0x86;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte) (address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        command[3] = 2;
        command[4] = 0;
        command[5] = 0;
        // Any other value keeps bytes 4 and 5 at 0, which is the same frame as stopFocus.
        switch (focus) {
            case BoschProtocolConstructor.ZOOM_IN:
                command[4] = 0;
                command[5] = 2;
                break;
            case BoschProtocolConstructor.ZOOM_OUT:
                command[4] = 2;
                command[5] = 0;
                break;
        }
        //Checksum. Last byte holds the lower 7 bits of the sum of the previous bytes
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @return command generated
     */
    public static byte[] stopFocus(int address) {
        byte[] command = new byte[7];
        //Start case. Byte 0 must contain the start byte 0x86 (1000 0110) hex
        command[0] = (byte) 0x86;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte) (address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        command[3] = 0x02;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @param zoom IN (0) or OUT (1)
     * @return command generated
     */
    public static byte[] startZoom(int address, int zoom) {
        // Same layout as startFocus, but zoom uses 4 in the slot where focus uses 2.
        byte[] command = new byte[7];    
        command[0] = (byte) 0x86;
        command[1] = (byte) (address >> 7 & 0x7F);
        command[2] = (byte) (address & 0x7F);
        command[3] = 2;
        command[4] = 0;
        command[5] = 0;
        // Any other value keeps bytes 4 and 5 at 0, which is the same frame as stopZoom.
        switch (zoom) {
            case BoschProtocolConstructor.ZOOM_IN:
                command[4] = 0;
                command[5] = 4;
                break;
            case BoschProtocolConstructor.ZOOM_OUT:
                command[4] = 4;
                command[5] = 0;
                break;
        }
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @return command generated
     */
    public static byte[] stopZoom(int address) {
        byte[] command = new byte[7];
        command[0] = (byte) 0x86;
        command[1] = (byte) (address >> 7 & 0x7F);
        command[2] = (byte) (address & 0x7F);
        command[3] = 0x02;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    
    /**
     * 
     * @param address Address of the camera
     * @param iris IN (0) or OUT (1)
     * @return command generated
     */
    public static byte[] startIris(int address, int iris) {
        // Iris reuses the nine-byte command-9 frame with zero pan and tilt speeds. The direction
        // goes into byte 6: 0x04 for ZOOM_IN (0) and 0x02 for ZOOM_OUT (1).
        byte[] command = new byte[9];
        //Start case. Byte 0 must contain the start byte 0x88 (1000 1000) hex
        command[0] = (byte)0x88;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 9;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the tilt speed
        command[5] = 0x00;
        //Byte 6 is the Zoom speed
        command[6] = 0x00;
        command[7] = 0x00;
        // Any other value leaves byte 6 at 0, which is the same frame as stopIris.
        switch (iris) {
            case BoschProtocolConstructor.ZOOM_IN:
                command[6] = (byte) 0x04;
                break;
            case BoschProtocolConstructor.ZOOM_OUT:
                command[6] = (byte) 0x02;
                break;
        }
        //Checksum. Last byte holds the lower 7 bits of the sum of the previous bytes
        command[8] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6] + command[7]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @return command generated
     */
    public static byte[] stopIris(int address) {
        byte[] command = new byte[9];
        //Start case. Byte 0 must contain the start byte 0x88 (1000 1000) hex
        command[0] = (byte)0x88;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 9;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the tilt speed
        command[5] = 0x00;
        //Byte 6 is the Zoom speed
        command[6] = 0x00;
        command[7] = 0x00;
        command[8] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6] + command[7]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @param presetIdentifier Preset Identifier
     * @return command generated
     */
    public static byte[] setPreset(int address, int presetIdentifier) {
        // Command 7 with byte 4 = 0x04 stores a preset, while gotoPreset uses 0x05. Only the low 8
        // bits of the identifier are sent, so 256 goes out as 0.
        byte[] command = new byte[7];
        command[0] = (byte) 0x86;
        command[1] = (byte) (address >> 7 & 0x7F);
        command[2] = (byte) (address & 0x7F);
        command[3] = 0x07;
        command[4] = 0x04;
        command[5] = (byte) presetIdentifier;
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    /**
     * 
     * @param address Address of the camera
     * @param presetIdentifier Preset Identifier
     * @return command generated
     */
    public static byte[] gotoPreset(int address, int presetIdentifier) {
        // The identifier must match the one given to setPreset. Only its low 8 bits are sent.
        byte[] command = new byte[7];
        command[0] = (byte) 0x86;
        command[1] = (byte) (address >> 7 & 0x7F);
        command[2] = (byte) (address & 0x7F);
        command[3] = 0x07;
        command[4] = 0x05;
        command[5] = (byte) presetIdentifier;
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    private static int toPresetNumber(String presetName) {
        try {
            presetName = presetName.replaceAll("[^0-9]", "");
            return Integer.parseInt(presetName);
        } catch (Exception e) {
            return 0;
        }
    }
    
    //Transforma la velocidad procedente del cliente a la velocidad para el protocolo pan/tilt
    private static int getPanTiltSpeed(int speed) {
        // Client speed 0..100 maps to 1..127. Zero or below gives 1 and 100 or above gives 127. 50
        // gives 50*127/100 = 63 by integer division.
        if(speed <= MIN_CLIENT_SPEED) {
            return MIN_PAN_SPEED +1; //En el protocolo, cero es mismo valor que uno en la velocidad. +1 = 1
        } else if(speed >= MAX_CLIENT_SPEED) {
            return MAX_PAN_SPEED;
        } else {
            return (speed*MAX_PAN_SPEED) / MAX_CLIENT_SPEED;
        }
    }
    
    //Transforma la velocidad procedente del cliente a la velocidad para el protocolo de zoom
    private static int getZoomSpeed(int speed) {
        if(speed <= MIN_CLIENT_SPEED) {
            return MIN_ZOOM_SPEED +1; //En el protocolo, cero es mismo valor que uno en la velocidad. +1 = 1
        }else if(speed >= MAX_CLIENT_SPEED) {
            return MAX_ZOOM_SPEED;
        } else {
            return (speed*MAX_ZOOM_SPEED) / MAX_CLIENT_SPEED;
        }
    }
}
