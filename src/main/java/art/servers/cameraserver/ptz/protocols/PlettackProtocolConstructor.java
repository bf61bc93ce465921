/*
 * Builds Plettack camera control frames as byte arrays. Each public method writes the start byte
 * CAM_STX, a control byte and the camera address, then an opcode and any argument bytes. It then
 * places a check byte from calculateBcc right after the bytes it wrote. The methods share no
 * state, and every call allocates and returns a new array. The direction constants only choose
 * which opcode a switch writes.
 */
package art.servers.cameraserver.ptz.protocols;

/**
 * Esta clase tiene todos los comandos que penden de las operaciones para maniobrar el protocolo
 * Plettack.
 */
public class PlettackProtocolConstructor {

    // Códigos
    private static final byte CAM_STX = (byte) 0xFF;
    /**
     * Used in the five-byte frames: header, address, one opcode byte, then the check byte.
     */
    private static final byte CAM_CTRL_4 = (byte) 0x40;
    /**
     * Used in the eight-byte frames, which carry four payload bytes (3 to 6) before the check byte
     * in byte 7.
     */
    private static final byte CAM_CTRL_7 = (byte) 0x70;

    /**
     * STOP matches no case in this class's switches. UP to LEFT and ZOOM_IN/ZOOM_OUT reuse the
     * values 0 and 1, so a value's meaning depends only on which method receives it.
     */
    public static final short STOP = -1;
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;


    public static byte[] startMovement(int address, int movement) {
        byte[] command = new byte[5];
        command[0] = CAM_STX;
        command[1] = CAM_CTRL_4;
        command[2] = (byte) address;

        // Any other movement value, STOP included, leaves byte 3 at zero, and that frame is still
        // checksummed and returned.
        switch (movement) {
            case UP:
                command[3] = (byte) 0x2E;
                break;

            case DOWN:
                command[3] = (byte) 0x2D;
                break;

            case RIGHT:
                command[3] = (byte) 0x1E;
                break;

            case LEFT:
                command[3] = (byte) 0x1D;
                break;
        }

        // Copies bytes 0 to 3, so the check byte is computed over exactly the bytes that come
        // before it.
        byte[] aux = new byte[4];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];

        command[4] = PlettackProtocolConstructor.calculateBcc(aux);
        
        return command;
    }


    public static byte[] stopMovement(int address, int movement) {
        byte[] command = new byte[5];
        command[0] = CAM_STX;
        command[1] = CAM_CTRL_4;
        command[2] = (byte) address;

        // UP and DOWN produce identical frames (0x20), and so do RIGHT and LEFT (0x10), so a stop
        // is chosen per axis rather than per direction.
        switch (movement) {
            case UP:
                command[3] = (byte) 0x20;
                break;

            case DOWN:
                command[3] = (byte) 0x20;
                break;

            case RIGHT:
                command[3] = (byte) 0x10;
                break;

            case LEFT:
                command[3] = (byte) 0x10;
                break;
        }

        byte[] aux = new byte[4];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];

        command[4] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    public static byte[] startFocus(int address, int focus) {
        byte[] command = new byte[8];
        command[0] = CAM_STX;
        command[1] = CAM_CTRL_7;
        command[2] = (byte) address;

        // The two focus values differ only in bytes 3 and 5. Any other value leaves bytes 3 to 6
        // at zero.
        switch (focus) {
            case 0:
                command[3] = (byte) 0x4D;
                command[4] = (byte) 0xD0;
                command[5] = (byte) 0x07;
                command[6] = (byte) 0x80;
                break;

            case 1:
                command[3] = (byte) 0x4E;
                command[4] = (byte) 0xD0;
                command[5] = (byte) 0x08;
                command[6] = (byte) 0x80;
                break;
        }

        // Bytes 0 to 6 feed the check byte, which is stored in the last slot, byte 7.
        byte[] aux = new byte[7];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];
        aux[4] = command[4];
        aux[5] = command[5];
        aux[6] = command[6];

        command[7] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    public static byte[] stopFocus(int address) {
        byte[] command = new byte[5];
        command[0] = CAM_STX;
        command[1] = CAM_CTRL_4;
        command[2] = (byte) address;
        // Unlike startFocus, a single five-byte frame with no direction argument serves for
        // stopping.
        command[3] = (byte) 0x40;

        byte[] aux = new byte[4];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];

        command[4] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    public static byte[] startZoom(int address, int zoom) {
        byte[] command = new byte[8];
        command[0] = CAM_STX;
        command[1] = CAM_CTRL_7;
        command[2] = (byte) address;

        switch (zoom) {
            case ZOOM_IN:
                command[3] = (byte) 0x3E;
                command[4] = (byte) 0xD0;
                command[5] = (byte) 0x05;
                command[6] = (byte) 0x80;
                break;

            case ZOOM_OUT:
                command[3] = (byte) 0x3D;
                command[4] = (byte) 0xD0;
                command[5] = (byte) 0x06;
                command[6] = (byte) 0x80;
                break;
        }

        byte[] aux = new byte[7];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];
        aux[4] = command[4];
        aux[5] = command[5];
        aux[6] = command[6];

        command[7] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    public static byte[] stopZoom(int address, int zoom) {
        byte[] command = new byte[5];
        command[0] = CAM_STX;
        command[1] = CAM_CTRL_4;
        command[2] = (byte) address;
        // The same opcode is written for both zoom directions, so both calls return identical
        // frames.
        command[3] = (byte) 0x30;

        byte[] aux = new byte[4];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];

        command[4] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    public static byte[] setPreset(int address, int presetIdentifier) {
        // Only bytes 0 to 5 are written: header, 0x50 control byte, address, opcode, preset and
        // check byte. Bytes 6 and 7 of the returned array stay zero.
        byte[] command = new byte[8];
        command[0] = CAM_STX;
        command[1] = (byte) 0x50;
        command[2] = (byte) address;
        command[3] = (byte) 0x82; // Establecer preset
        // The cast keeps only the low eight bits, so preset 300 is sent as 44.
        command[4] = (byte) presetIdentifier;

        byte[] aux = new byte[5];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];
        aux[4] = command[4];

        // The check byte sits at byte 5, directly after the five bytes it covers.
        command[5] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    /**
     * Same layout as setPreset. Only the opcode in byte 3 differs (0x81 here, 0x82 there).
     */
    public static byte[] gotoPreset(int address, int presetIdentifier) {
        byte[] command = new byte[8];
        command[0] = CAM_STX;
        command[1] = (byte) 0x50;
        command[2] = (byte) address;
        command[3] = (byte) 0x81; // Ir a preset
        command[4] = (byte) presetIdentifier;

        byte[] aux = new byte[5];
        aux[0] = command[0];
        aux[1] = command[1];
        aux[2] = command[2];
        aux[3] = command[3];
        aux[4] = command[4];

        command[5] = PlettackProtocolConstructor.calculateBcc(aux);

        return command;
    }


    private static int toPresetNumber(String presetName)
    {
        try
        {
            // For "Preset 12", stripping non-digits gives "12", which parses to 12. With no
            // digits, "" makes parseInt throw and the method returns 0. The same happens with a
            // null name or a number too large for an int.
            String digits = presetName.replaceAll("[^0-9]", "");
            return Integer.parseInt(digits);
        }
        catch (Exception e)
        {
        }

        return 0;
    }


    /**
     * Método para calcular el Byte de comprobación
     *
     * @param comando todo el comando sin contar el BCC
     *
     * @return el valor del Byte de comprobación
     */
    private static byte calculateBcc(byte[] comando) {
        // Counts the set bits in each bit column across all bytes and sets that column's check bit
        // when the count is even, so every column plus the check bit holds an odd number of ones.
        // This equals the bitwise NOT of the XOR of all bytes. For FF 40 01 2E the XOR is 0x90, so
        // the result is 0x6F. An empty array gives 0xFF.
        byte bcc = 0;
        short num_bits_1 = 0;
        short num_bits_2 = 0;
        short num_bits_3 = 0;
        short num_bits_4 = 0;
        short num_bits_5 = 0;
        short num_bits_6 = 0;
        short num_bits_7 = 0;
        short num_bits_8 = 0;

        // Calculamos el tamaño de nuestro comando
        int tam = comando.length;

        // Only an alias, not a copy. The loop only reads it, so the caller's array is unchanged.
        byte[] aux = comando;

        try {
            // The short counters are compared only by parity, so their size matters only for
            // arrays over 32767 bytes. These frames have at most seven bytes.
            for (short i = 0; i < tam; i++) {
                if ((aux[i] & (1 << 0)) != 0)
                    num_bits_1++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 1)) != 0)
                    num_bits_2++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 2)) != 0)
                    num_bits_3++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 3)) != 0)
                    num_bits_4++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 4)) != 0)
                    num_bits_5++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 5)) != 0)
                    num_bits_6++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 6)) != 0)
                    num_bits_7++; // Si es distinto de cero, es un 1

                if ((aux[i] & (1 << 7)) != 0)
                    num_bits_8++; // Si es distinto de cero, es un 1
            }

            // Si es par ponemos el bit a 1
            if (num_bits_1 % 2 == 0)
                bcc |= 1 << 0;


            // The eight tests are independent, and each one ORs its own bit into bcc. The compound
            // assignment narrows the int result back to byte.
            if (num_bits_2 % 2 == 0)
                bcc |= 1 << 1;


            if (num_bits_3 % 2 == 0)
                bcc |= 1 << 2;


            if (num_bits_4 % 2 == 0)
                bcc |= 1 << 3;


            if (num_bits_5 % 2 == 0)
                bcc |= 1 << 4;


            if (num_bits_6 % 2 == 0)
                bcc |= 1 << 5;


            if (num_bits_7 % 2 == 0)
                bcc |= 1 << 6;


            if (num_bits_8 % 2 == 0)
                bcc |= 1 << 7;

            return bcc;

        } catch (Exception e) {
            // If the loop or tests throw, the bits set so far are returned as the check byte.
            return bcc;
        }

    }

}
