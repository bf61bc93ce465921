/*
 * Builds seven-byte Pelco-D frames: a 0xFF sync byte, the address, two command bytes, two data
 * bytes and a checksum. Each public method chooses command bits and data values for one action and
 * hands them to getMessage, which assembles the frame and sums the checksum. Motion uses the
 * maximum speed of 63 on the moving axis only, preset methods put the preset number in the second
 * data byte, and every stop method sends all-zero commands and data.
 */
package art.servers.cameraserver.ptz.protocols;

public class PelcoDProtocolConstructor {
    private static short PELCO_PanSpeedMin = 0;
    // Pan Speed Maximum: Hexadecimal 3F (Binary 00111111)
    private static short PELCO_PanSpeedMax = 63;
    // Tilt Speed Minimum: Hexadecimal 00 (Binary 00000000)
    private static short PELCO_TiltSpeedMin = 0;
    // Tilt Speed Maximum: Hexadecimal 3F (Binary 00111111)
    private static short PELCO_TiltSpeedMax = 63;
    // Definiciones
    private static final short PELCO_STX = (short)0xFF;
    /**
     * Command 2 bit masks, one set per start call; PELCO_NEAR is the exception and goes into
     * command 1.
     */
    private static final short PELCO_UP           = (short)0x08;
    private static final short PELCO_DOWN         = (short)0x10;
    private static final short PELCO_RIGHT        = (short)0x02;
    private static final short PELCO_LEFT         = (short)0x04;
    private static final short PELCO_ZOOM_IN      = (short)0x20;
    private static final short PELCO_ZOOM_OUT     = (short)0x40;
    private static final short PELCO_NEAR         = (short)0x01;
    private static final short PELCO_FAR          = (short)0x80;



    /**
     * Selectors shared with the other constructors; startFocus and startIris reuse ZOOM_IN and
     * ZOOM_OUT for their two directions.
     */
    public static final short STOP = -1;
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;

    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;

    /**
     * Command 1 bits for iris: startIris maps ZOOM_IN to open (0x02) and ZOOM_OUT to close (0x04).
     */
    private static final short PELCO_CLOSE = (short)0x04;
    private static final short PELCO_OPEN = (short)0x02;


    /**
     * Sets one direction bit and full speed on that axis, leaving the other speed at 0; address 1
     * with UP gives FF 01 00 08 00 3F 48, since 1 + 8 + 63 = 72. STOP or any other value yields
     * the all-zero stop frame.
     */
    public static byte[] startMovement(int address, int movement){

        int tiltSpeed = 0;
        int panSpeed = 0;
        int command1 = 0;
        int command2 = 0;

        switch(movement){
            case UP:
                command2 += PELCO_UP;
                tiltSpeed = PELCO_TiltSpeedMax;
                break;
            case DOWN:
                command2 += PELCO_DOWN;
                tiltSpeed = PELCO_TiltSpeedMax;
                break;
            case RIGHT:
                command2 += PELCO_RIGHT;
                panSpeed = PELCO_PanSpeedMax;
                break;
            case LEFT:
                command2 += PELCO_LEFT;
                panSpeed = PELCO_PanSpeedMax;
                break;
        }
        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)panSpeed, (byte)tiltSpeed);

        return command;
    }

    /**
     * All command and data bytes are zero, so the checksum equals the address byte: address 1
     * gives FF 01 00 00 00 00 01. stopFocus, stopZoom and stopIris return this same frame.
     */
    public static byte[] stopMovement(int address){

        int tiltSpeed = 0;
        int panSpeed = 0;
        int command1 = 0;
        int command2 = 0;

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)panSpeed, (byte)tiltSpeed);


        return command;
    }
        
    /**
     * Focus near sets bit 0 of command 1 rather than a command 2 bit; both data bytes stay zero.
     */
    public static byte[] startFocus(int address, int focus){


        int command1 = 0;
        int command2 = 0;

        switch(focus){
            case ZOOM_IN:
                command1 += PELCO_NEAR;
                break;
            case ZOOM_OUT:
                // Focus far is bit 7 of command 2.
                command2 += PELCO_FAR;
                break;
        }

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)0, (byte)0);

        return command;
    }
        
    public static byte[] stopFocus(int address){

        int tiltSpeed = 0;
        int panSpeed = 0;
        int command1 = 0;
        int command2 = 0;

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)panSpeed, (byte)tiltSpeed);


        return command;
    }    
        
    /**
     * ZOOM_IN sets 0x20 and ZOOM_OUT 0x40 in command 2; address 1 zooming in gives checksum 1 +
     * 0x20 = 0x21.
     */
    public static byte[] startZoom(int address, int zoom){


        int command1 = 0;
        int command2 = 0;

        switch(zoom){
            case ZOOM_IN:
                command2 += PELCO_ZOOM_IN;
                break;
            case ZOOM_OUT:
                command2 += PELCO_ZOOM_OUT;
                break;
        }

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)0, (byte)0);

        return command;
    }

    public static byte[] stopZoom(int address){

        int tiltSpeed = 0;
        int panSpeed = 0;
        int command1 = 0;
        int command2 = 0;

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)panSpeed, (byte)tiltSpeed);


        return command;
    }

    public static byte[] startIris(int address, int iris){


        int command1 = 0;
        int command2 = 0;

        switch(iris){
            case ZOOM_IN:
                command1 += PELCO_OPEN;
                break;
            case ZOOM_OUT:
                command1 += PELCO_CLOSE;
                break;
        }

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)0, (byte)0);


        return command;
    }


    public static byte[] stopIris(int address){

        int tiltSpeed = 0;
        int panSpeed = 0;
        int command1 = 0;
        int command2 = 0;

        byte[] command = getMessage(address, (byte)command1, (byte)command2, (byte)panSpeed, (byte)tiltSpeed);


        return command;
    }

    /**
     * Only values above 31 are rejected before the number is cast into the second data byte;
     * command 2 is 0x03, so address 1 with preset 3 gives FF 01 00 03 00 03 07.
     */
    public static byte[] setPreset(int address, int presetIdentifier) throws Exception {
        int preset = presetIdentifier;
        if (preset>0x1F)throw new Exception("Preset number greater than 31");
        byte[] command = getMessage(address, (byte)0, (byte)0x03, (byte)0, (byte)preset);

        return command;
    }

    /**
     * Same bound check with command 2 set to 0x07; address 1 with preset 3 sums to 1 + 7 + 3 =
     * 0x0B.
     */
    public static byte[] gotoPreset(int address, int presetIdentifier) throws Exception {
        int preset = presetIdentifier;
        if (preset>0x1F)throw new Exception("Preset number greater than 31");
        byte[] command = getMessage(address, (byte)0, (byte)0x07, (byte)0, (byte)preset);

        return command;
    }

    /**
     * Same bound check with command 2 set to 0x05.
     */
    public static byte[] removePreset(int address, int presetIdentifier) throws Exception {
        int preset = presetIdentifier;
        if (preset>0x1F)throw new Exception("Preset number greater than 31");
        byte[] command = getMessage(address, (byte)0, (byte)0x05, (byte)0, (byte)preset);
        return command;
    }

    /**
     * Goes to preset 33 (0x21), the flip preset, which gotoPreset itself rejects.
     */
    public static byte[] move180(int address){
        // For address 1 the checksum is 1 + 7 + 0x21 = 0x29.
        byte[] command = getMessage(address, (byte)0, (byte)0x07, (byte)0, (byte)0x21);
        return command;
    }

    public static byte[] reboot(int address){
        // Command 2 is 0x0F with zero data, so address 1 gives checksum 0x10.
        byte[] command = getMessage(address, (byte)0, (byte)0xF, (byte)0, (byte)0);

        return command;
    }

    /**
     * Keeps only the digits and parses them, so "P07" gives 7; no digits, a null name or a value
     * beyond int range is caught and gives 0.
     */
    private static int toPresetNumber(String presetName){
        try {
            String digits = presetName.replaceAll("[^0-9]", "");
            int ret = Integer.parseInt(digits);
            return ret;
        }catch (Exception e){
        }
        return 0;
    }

    /**
     * The arguments are signed bytes, so 0x80 enters the sum as -128 and the remainder keeps that
     * sign; x % 256 still differs from x by a multiple of 256, so the byte cast sends the true low
     * eight bits. Focus far at address 1 sums to 1 - 128 = -127 and sends 0x81, the same as (1 +
     * 0x80) mod 256.
     */
    private static byte[] getMessage(int address, byte command1, byte command2, byte data1, byte data2){
        byte[] res = new byte[7];
        res[0] = (byte)PELCO_STX;
        // Only the low byte of the address is sent; the full int goes into the sum, but reducing
        // mod 256 keeps the checksum consistent with the byte sent.
        res[1] = (byte)address;
        res[2] = command1;
        res[3] = command2;
        res[4] = data1;
        res[5] = data2;
        int crc = (byte)((address + command1 + command2 + data1 + data2) % 256);
        res[6] = (byte)crc;
        return res;
    }
}
