package art.servers.cameraserver.ptz.protocols;

/**
 * Frames for non-dome cameras. The address bytes and 7-bit checksum match
 * BoschDomoProtocolConstructor, but movement and iris use an eight-byte frame with start byte 0x87
 * and command 5 or 8.
 */
public class BoschProtocolConstructor {
    
    private static final short MIN_ZOOM_SPEED = 0;      //Movimiento lento
    private static final short MAX_ZOOM_SPEED = 7;      //Movimiento rápido
    private static final short MIN_PAN_SPEED = 0;      //Movimiento lento
    private static final short MAX_PAN_SPEED = 127;      //Movimiento rápido
    private static final short MAX_PAN_SPEED_NO_DOMO = 15;      //Movimiento rápido
    private static final short MIN_CLIENT_SPEED = 0;      //Movimiento lento del cliente
    private static final short MAX_CLIENT_SPEED = 127;    //Movimiento rápido del cliente
    
    public static final short STOP = -1;
    
    /**
     * Movimientos de la cámara
     */
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;
    
    /**
     * Estados del zoom
     * Focal
     * zoom
     */
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;
    
    
    /**
     * Inicia un movimiento de la cámara
     * @param address
     * @param movement
     * @param speed
     * @return command generated
     */
    public static byte[] startMovement(int address, int movement,  int speed) {
        // Eight-byte layout: start byte, two address bytes, command 5, pan speed, shifted tilt
        // speed, direction bits, checksum.
        byte[] command = new byte[8];
        //Start case. Byte 0 must contain the start byte 0x87 (1000 0111) hex
        command[0] = (byte)0x87;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 0x05;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the Tilt Speed
        command[5] = 0x00;
        //Byte 6 is the Pan Speed/ Tilt Speed Hi nibble
        command[6] = 0x00;
        // Client speed 0..127 is scaled to at most 15, the non-dome maximum.
        int panTiltSpeed = getPanTiltSpeed(speed);
        // Byte 5 takes the speed shifted left by 3. At the top speed of 15 that is 120, still
        // within 7 bits. The direction bits go into byte 6: UP 8, DOWN 4, RIGHT 1, LEFT 2. Any
        // other value, STOP included, gives the stopMovement frame.
        switch (movement) {
            case BoschProtocolConstructor.UP:
                command[4] = (byte) panTiltSpeed;
                command[5] = (byte) (panTiltSpeed << 3);
                command[6] += 8;
                break;
            case BoschProtocolConstructor.DOWN:
                command[4]= (byte) panTiltSpeed;
                command[5] = (byte) (panTiltSpeed << 3);
                command[6] += 4;
                break;
            case BoschProtocolConstructor.RIGHT:
                command[4]= (byte) panTiltSpeed;
                command[5] = (byte) (panTiltSpeed << 3);
                command[6] += 1;
                break;
            case BoschProtocolConstructor.LEFT:
                command[4]= (byte) panTiltSpeed;
                command[5] = (byte) (panTiltSpeed << 3);
                command[6] += 2;
                break;
        }
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6]) & 0x7F);
        return command;
    }
    
    /**
     * Detiene el movimiento de la cámara
     * @param address
     * @return array de bytes
     */
    public static byte[] stopMovement(int address) {
        // All-zero speeds and direction bits make this the frame that ends any move from
        // startMovement. Address 130 splits into byte 1 = 1 and byte 2 = 2.
        byte[] command = new byte[8];
        //Start case. Byte 0 must contain the start byte 0x87 (1000 0111) hex
        command[0] = (byte)0x87;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 0x05;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the Tilt Speed
        command[5] = 0x00;
        //Byte 6 is the Pan Speed/ Tilt Speed Hi nibble
        command[6] = 0x00;
       
        // Signed bytes leave the low 7 bits of the sum unchanged. For address 1: 0x87 + 0 + 1 + 5
        // = 141, and 141 & 0x7F = 13.
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6]) & 0x7F);
        
        return command;
    }
    
    /**
     * Inicia el enfoque de la cámara
     * @param address
     * @param focus
     * @return array de bytes
     */
    public static byte[] startFocus(int address, int focus) {
        // Same frame as the dome class: ZOOM_IN (0) sets byte 5 to 2 and ZOOM_OUT (1) sets byte 4
        // to 2. Any other value matches stopFocus.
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
     * Detiene el enfoque de la cámara
     * @param address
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
     * Inicia el zoom
     * @param address
     * @param zoom
     * @return Array de bytes
     */
    public static byte[] startZoom(int address, int zoom) {
        // Zoom uses 4 in the slot where focus uses 2. Any other value matches stopZoom.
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
     * Detiene el zoom
     * @param address
     * @return Array de bytes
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
     * Inicia el movimiento del iris
     * @param address
     * @param iris
     * @return Array de bytes
     */
    public static byte[] startIris(int address, int iris) {
        // Iris uses command 8 with byte 4 fixed at 0x40. Byte 5 is 0x02 for ZOOM_IN (0) and 0x04
        // for ZOOM_OUT (1).
        byte[] command = new byte[8];
        //Start case. Byte 0 must contain the start byte 0x87 (1000 0111) hex
        command[0] = (byte)0x87;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 0x08;
        //Byte 4 is the pan speed
        command[4] = 0x00;
        //Byte 5 is the tilt speed
        command[5] = 0x00;
        //Byte 6 is the Zoom speed
        command[6] = 0x00;
        // Any other value leaves byte 4 at 0x00, so the result differs from the stopIris frame,
        // which keeps 0x40.
        switch (iris) {
            case BoschProtocolConstructor.ZOOM_IN:
                command[4] = (byte) 0x40;
                command[5] = (byte) 0x02;
                command[6] = (byte) 0x00;
                break;
            case BoschProtocolConstructor.ZOOM_OUT:
                command[4] = (byte) 0x40;
                command[5] = (byte) 0x04;
                command[6] = (byte) 0x00;
                break;
        }
        //Checksum. Last byte holds the lower 7 bits of the sum of the previous bytes
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6]) & 0x7F);
        return command;
    }
    
    /**
     * Detiene el movimiento del iris
     * @param address
     * @return Array de bytes
     */
    public static byte[] stopIris(int address) {
        // The stop frame keeps byte 4 at 0x40 and clears byte 5. It differs from a start frame
        // only in byte 5 and the checksum.
        byte[] command = new byte[8];
        //Start case. Byte 0 must contain the start byte 0x87 (1000 0111) hex
        command[0] = (byte)0x87;
        //Byte 1 must contain the extended address bits and the command identifier. These are a number of zero-bits, followed by a single 1 bit, followed by the extended address bits (a1 to a6)
        command[1] = (byte)(address >> 7 & 0x7F);
        //The matching least significant 7 bits of the address
        command[2] = (byte) (address & 0x7F);
        //Byte 3 is the command identifier (09 for the domes)
        command[3] = 0x08;
        //Byte 4 is the pan speed
        command[4] = (byte) 0x40;
        //Byte 5 is the tilt speed
        command[5] = 0x00;
        //Byte 6 is the Zoom speed
        command[6] = 0x00;
        command[7] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5] + command[6]) & 0x7F);
        return command;
    }
    
    /**
     * Guarda la posición actual en un preset
     * @param address
     * @param presetNumber
     * @return Array de bytes
     */
    public static byte[] setPreset(int address, int presetNumber) {
        // Command 7 with byte 4 = 0x04 stores a preset, while gotoPreset uses 0x05. Only the low 8
        // bits of the number are sent, so 256 goes out as 0.
        byte[] command = new byte[7];
        command[0] = (byte) 0x86;
        command[1] = (byte) (address >> 7 & 0x7F);
        command[2] = (byte) (address & 0x7F);
        command[3] = 0x07;
        command[4] = 0x04;
        command[5] = (byte) presetNumber;
        command[6] = (byte) ((command[0] + command[1] + command[2] + command[3] + command[4] + command[5]) & 0x7F);
        return command;
    }
    
    /**
     * Mueve la cámara a un preset
     * @param address
     * @param presetNumber
     * @return command generated
     */
    public static byte[] gotoPreset(int address, int presetNumber) {
        // The number must match the one given to setPreset. Only its low 8 bits are sent.
        byte[] command = new byte[7];
        command[0] = (byte) 0x86;
        command[1] = (byte) (address >> 7 & 0x7F);
        command[2] = (byte) (address & 0x7F);
        command[3] = 0x07;
        command[4] = 0x05;
        command[5] = (byte) presetNumber;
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
    
    //Transforma la velocidad procedente del cliente a la velocidad para el protocolo pan/tilt de una cámara NO domo
    private static int getPanTiltSpeed(int speed) {
        // Zero or below gives 1 and 127 or above gives 15. In between, 64 gives 64*15/127 = 7 by
        // integer division.
        if(speed <= MIN_CLIENT_SPEED) return MIN_PAN_SPEED +1; //En el protocolo, cero es mismo valor que uno en la velocidad. +1 = 1
        else if(speed >= MAX_CLIENT_SPEED) return MAX_PAN_SPEED_NO_DOMO;
        else return (speed*MAX_PAN_SPEED_NO_DOMO) / MAX_CLIENT_SPEED;
    }
    
    //Transforma la velocidad procedente del cliente a la velocidad para el protocolo de zoom
    private static int getZoomSpeed(int speed) {
        if(speed <= MIN_CLIENT_SPEED) return MIN_ZOOM_SPEED +1; //En el protocolo, cero es mismo valor que uno en la velocidad. +1 = 1
        else if(speed >= MAX_CLIENT_SPEED) return MAX_ZOOM_SPEED;
        else return (speed*MAX_ZOOM_SPEED) / MAX_CLIENT_SPEED;
    }
}
