/*
 * Builds five-byte DGT camera frames: a 0xFF start byte, an address byte, a class byte, one data
 * byte and a 0xFD end byte. Every public method repeats the same banding of the camera address
 * into four ranges of 128, and the band picks both the class base and the offset added to the
 * address. The method then fills the data byte for its action. Movement, focus and zoom frames use
 * the class base plus 0x03 and mark the action by clearing one bit of a 0xFF data byte, while the
 * matching stop frames leave that byte at 0xFF. Preset frames carry the preset number as the data
 * byte instead, and no state is kept, so calls can come in any order.
 */
package art.servers.cameraserver.ptz.protocols;

public class DgtProtocolConstructor {
    /**
     * Start marker of every frame, also reused as the idle data byte 0xFF from which action bits
     * are subtracted.
     */
    private static final byte CAM_STX = (byte)0xFF;
    /**
     * End marker written into the last of the five bytes.
     */
    private static final byte CAM_ETX = (byte)0xFD;

    // Identificadores de las clases de mensajes
    private static final byte DGT_PUERTA_127 = (byte)0x30; //between 1 and 127
    /**
     * Class bases rise in steps of 0x40 per band; the cast stores 0xB0 and 0xF0 as negative bytes,
     * but adding a small value and casting back to byte keeps the intended low eight bits, so 0xB0
     * plus 0x03 is still sent as 0xB3.
     */
    private static final byte DGT_PUERTA_255 = (byte)0x70; //between 128 and 255
    private static final byte DGT_PUERTA_383 = (byte)0xB0; //between 256 and 383
    private static final byte DGT_PUERTA_511 = (byte)0xF0; //between 384 and 511
    /**
     * Added to the class base in every movement, focus and zoom frame, so band one sends class
     * byte 0x33.
     */
    private static final byte DGT_PUERTA_MOVIMIENTO = (byte)0x03; //front door that specifies the presence and type of movement
    private static final byte DGT_PUERTA_SET_PRESET = (byte)0x00; // back door for register the preset
    /**
     * Added to the class base by gotoPreset, while setPreset sends the bare base.
     */
    private static final byte DGT_PUERTA_GET_PRESET = (byte)0x01; // back door for preset positioning

    // Identificadores de las camaras
    private static final byte DGT_DIRECCION_127 = (byte)0x10; //between 1 and 127
    /**
     * Address offsets: 0x90 is held as -112, but only the low eight bits are sent, so the result
     * matches adding 0x90; address 200 gives 200 - 112 = 88, sent as 0x58. The upper two bands
     * reuse the first two offsets, so only the class byte tells bands one and three apart.
     */
    private static final byte DGT_DIRECCION_255 = (byte)0x90; //between 128 and 255
    private static final byte DGT_DIRECCION_383 = (byte)0x10; //between 256 and 383
    private static final byte DGT_DIRECCION_511 = (byte)0x90; //between 384 and 511


    // Identificadores de los movimientos
    private static final byte DGT_PARAR     = (byte)0xFF;
    /**
     * Masks subtracted from 0xFF, each clearing one bit of the data byte, e.g. 0xFF minus 0x04
     * gives 0xFB for right; for the masks cast from 0x80 upward the byte is negative, yet -1 minus
     * -128 is 127, still 0x7F.
     */
    private static final byte DGT_ARRIBA    = (byte)0x01;
    private static final byte DGT_ABAJO     = (byte)0x02;
    private static final byte DGT_DERECHA   = (byte)0x04;
    private static final byte DGT_IZQUIERDA = (byte)0x08;
    private static final byte DGT_ZOOM_MAS  = (byte)0x80;
    private static final byte DGT_ZOOM_MENOS= (byte)0x40;
    private static final byte DGT_FOCO_MAS  = (byte)0x20;
    private static final byte DGT_FOCO_MENOS= (byte)0x10;

    // Devolvemos las constantes
    public static final short STOP = -1;
    /**
     * Direction selectors for startMovement; STOP and any unlisted value match no case and leave
     * the idle data byte, producing the stop frame.
     */
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;

    /**
     * Selectors for startZoom and startFocus; their values coincide with UP and DOWN, so the
     * called method decides which meaning applies.
     */
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;

    /**
     * Returns a new frame for the given camera and direction; addresses outside 128 to 511,
     * including 0, negatives and values above 511, keep the band-one defaults. Example: address 5
     * with UP gives FF 15 33 FE FD.
     */
    public static byte[] startMovement(int address, int movement, int speed) {
        byte[] command = new byte[5];

        int door = DGT_PUERTA_127 + DGT_PUERTA_MOVIMIENTO;
        int diferencial = DGT_DIRECCION_127;

        // The ranges do not overlap, so at most one of these blocks replaces the defaults.
        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_511;
        }

        // Comandos (STX - Camara  - Puerta - Movimiento - ETX)
        command[0] = CAM_STX;
        // Only the low eight bits survive the cast: address 300 gives 300 + 0x10 = 316, sent as
        // 0x3C.
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        // The data byte starts at 0xFF; each mask bit is already set in 0xFF, so subtracting it
        // clears exactly that bit, and the compound assignment narrows back to byte without an
        // explicit cast.
        command[3] = CAM_STX;

        switch(movement){
            case UP:
                command[3] -= DGT_ARRIBA;
                break;
            case DOWN:
                command[3] -= DGT_ABAJO;
                break;
            case RIGHT:
                command[3] -= DGT_DERECHA;
                break;
            case LEFT:
                command[3] -= DGT_IZQUIERDA;
                break;
        }
        command[4] = CAM_ETX;

        return command;
    }

    /**
     * Same header as startMovement with the data byte left at 0xFF, so address 5 gives FF 15 33 FF
     * FD; stopFocus and stopZoom build this identical frame.
     */
    public static byte[] stopMovement(int address){

        byte[] command = new byte[5];

        int door = DGT_PUERTA_127 + DGT_PUERTA_MOVIMIENTO;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = CAM_STX;
        command[4] = CAM_ETX;

        return command;
    }

    /**
     * ZOOM_IN clears the 0x20 bit (data 0xDF) and ZOOM_OUT clears 0x10 (data 0xEF); any other
     * value leaves 0xFF, which is the stop frame.
     */
    public static byte[] startFocus(int address, int focus){

        byte[] command = new byte[5];

        int door = DGT_PUERTA_127 + DGT_PUERTA_MOVIMIENTO;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = CAM_STX;
        switch(focus){
            case ZOOM_IN:
                command[3] -= DGT_FOCO_MAS;
                break;
            case ZOOM_OUT:
                command[3] -= DGT_FOCO_MENOS;
                break;
        }
        command[4] = CAM_ETX;


        return command;
    }
        
    /**
     * Produces the same bytes as stopMovement for the same address.
     */
    public static byte[] stopFocus(int address){

        byte[] command = new byte[5];

        int door = DGT_PUERTA_127 + DGT_PUERTA_MOVIMIENTO;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = CAM_STX;
        command[4] = CAM_ETX;

        return command;
    }    
        
    /**
     * ZOOM_IN clears bit 7 (data 0x7F) and ZOOM_OUT clears 0x40 (data 0xBF), so address 5 zooming
     * out gives FF 15 33 BF FD.
     */
    public static byte[] startZoom(int address, int zoom){

        byte[] command = new byte[5];

        int door = DGT_PUERTA_127 + DGT_PUERTA_MOVIMIENTO;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = CAM_STX;
        switch(zoom){
            case ZOOM_IN:
                command[3] -= DGT_ZOOM_MAS;
                break;
            case ZOOM_OUT:
                command[3] -= DGT_ZOOM_MENOS;
                break;
        }
        command[4] = CAM_ETX;


        return command;
    }

    /**
     * Again the shared stop frame with data 0xFF.
     */
    public static byte[] stopZoom(int address){

        byte[] command = new byte[5];

        int door = DGT_PUERTA_127 + DGT_PUERTA_MOVIMIENTO;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_MOVIMIENTO;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = CAM_STX;
        command[4] = CAM_ETX;


        return command;
    }

    /**
     * Sends the bare class base and the preset number truncated to its low byte; address 5 with
     * preset 3 gives FF 15 30 03 FD, differing from the gotoPreset frame only in the class byte.
     */
    public static byte[] setPreset(int address, int presetIdentifier){

        byte[] command = new byte[5];



        int door = DGT_PUERTA_127;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = (byte)presetIdentifier;

        command[4] = CAM_ETX;
        return command;
    }


    public static byte[] gotoPreset(int address, int presetIdentifier){

        byte[] command = new byte[5];



        // Address 5, preset 3 gives FF 15 31 03 FD.
        int door = DGT_PUERTA_127 + DGT_PUERTA_GET_PRESET;
        int diferencial = DGT_DIRECCION_127;

        if (address > 127 && address <= 255) {
            door = DGT_PUERTA_255 + DGT_PUERTA_GET_PRESET;
            diferencial = DGT_DIRECCION_255;
        }
        if (address > 255 && address <= 383) {
            door = DGT_PUERTA_383 + DGT_PUERTA_GET_PRESET;
            diferencial = DGT_DIRECCION_383;
        }
        if (address > 383 && address <= 511) {
            door = DGT_PUERTA_511 + DGT_PUERTA_GET_PRESET;
            diferencial = DGT_DIRECCION_511;
        }
        command[0] = CAM_STX;
        command[1] = (byte)(address + diferencial);
        command[2] = (byte)door;
        command[3] = (byte)presetIdentifier;

        command[4] = CAM_ETX;
        return command;
    }


    /**
     * Strips every non-digit and parses what remains, so "Preset 12" gives 12 and "a1b2" also
     * gives 12. A name with no digits leaves an empty string that fails to parse, a null name
     * throws on replaceAll, and a digit run past int range fails too; each of these is caught and
     * yields 0.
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

}
