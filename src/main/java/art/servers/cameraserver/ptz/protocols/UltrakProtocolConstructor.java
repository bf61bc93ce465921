package art.servers.cameraserver.ptz.protocols;

/**
 * Esta clase tiene todos los comandos que penden de las operaciones para maniobrar el protocolo
 * Ultrak.
 */
public class UltrakProtocolConstructor {

    public static final short STOP = -1;
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;
    

    /**
     * Método para construir el comando correspondiente a un movimiento. La velocidad indica el
     * cambio con respecto a 128 (posición neutra); el movimiento decide el sentido.
     *
     * @param speed velocidad de movimiento
     * @param movement movimiento hacia arriba/abajo/derecha/izquierda.
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] startMovement(int address, int movement, int speed) {
        // Positional form: byte 0 is zero and byte 1 the address. Bytes 2, 3 and 4 are horizontal,
        // vertical and zoom, with 0x80 as neutral. Byte 5 holds command bits below 0x20 plus the
        // parity bits.
        byte[] command = new byte[6]; // El protocolo de Ultrak tiene 6 bytes

        // Usamos la forma normal posicional para cada byte, por defecto (0 dirección 128 128 128 0)
        command[0] = (byte) 0x00;
        command[1] = (byte) address;
        command[2] = (byte) 0x80;
        command[3] = (byte) 0x80;
        command[4] = (byte) 0x80;
        command[5] = (byte) 0x00;

        // Dependiendo del movimiento de la cámara:
        switch (movement) {
            case UP:
                // UP lowers byte 3 and DOWN raises it. Speed 32 gives 96 (0x60) for UP and 160
                // (0xA0) for DOWN. Speeds above 127 wrap through the byte cast, e.g. 128 + 130 =
                // 258 is sent as 0x02.
                command[3] = (byte) (128 - speed);
                break;

            case DOWN:
                command[3] = (byte) (128 + speed);
                break;

            case RIGHT:
                command[2] = (byte) (128 + speed);
                break;

            case LEFT:
                command[2] = (byte) (128 - speed);
                break;

            // STOP, like any unlisted value, sends the neutral frame, identical to stop().
            case STOP:
                break;
        }

        // Se calcula el Byte de paridad y se suma al último byte
        byte parity = calculateParityByte(command);
        // Adding the parity acts as a bitwise OR only because bits 5 to 7 of byte 5 are still zero
        // at this point.
        command[5] = (byte) (command[5] + parity);

        return command;
    }


    /**
     * Metodo que devuelve el comando correspondiente al stop del movimiento.
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] stop(int address) {
        // Neutral frame on every axis. For address 0 the parity is 0xE0, because bit 7 of bytes 2,
        // 3 and 4 falls once into each parity group.
        byte[] command = new byte[6]; // El protocolo de Ultrak tiene 6 bytes

        // Usamos la forma normal posicional para cada byte, por defecto (0 dirección 128 128 128 0)
        command[0] = (byte) 0x00;
        command[1] = (byte) address;
        command[2] = (byte) 0x80;
        command[3] = (byte) 0x80;
        command[4] = (byte) 0x80;
        command[5] = (byte) 0x00;

        byte parity = calculateParityByte(command);
        command[5] = (byte) (command[5] + parity);

        return command;
    }


    /**
     * Método para construir el comando correspondiente al enfoque de la cámara. Hay dos enfoques
     * posibles (focus = 0 y focus = 1).
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] startFocus(int address, int focus) {
        byte[] command = new byte[6]; // El protocolo de Ultrak tiene 6 bytes

        // Usamos la forma normal posicional para cada byte, por defecto (0 dirección 128 128 128 0)
        command[0] = (byte) 0x00;
        command[1] = (byte) address;
        command[2] = (byte) 0x80;
        command[3] = (byte) 0x80;
        command[4] = (byte) 0x80;
        command[5] = (byte) 0x00;

        // Dependiendo del enfoque de la cámara:
        switch (focus) {
            // Focus codes sit in bits 3 and 4 of byte 5. Any value from 0x20 up would overlap the
            // parity bits added below.
            case 0:
                command[5] = (byte) 0x08;
                break;

            case 1:
                command[5] = (byte) 0x10;
                break;

        }

        byte parity = calculateParityByte(command);
        command[5] = (byte) (command[5] + parity);

        return command;
    }


    /**
     * Método para construir el comando correspondiente al zoom de la cámara. Hay dos zooms
     * posibles, uno hacia dentro (zoom = 0) y otro hacia fuera (zoom = 1)
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] startZoom(int address, int zoom) {
        byte[] command = new byte[6]; // El protocolo de Ultrak tiene 6 bytes

        // Usamos la forma normal posicional para cada byte, por defecto (0 dirección 128 128 128 0)
        command[0] = (byte) 0x00;
        command[1] = (byte) address;
        command[2] = (byte) 0x80;
        command[3] = (byte) 0x80;
        command[4] = (byte) 0x80;
        command[5] = (byte) 0x00;

        // Dependiendo del sentido del zoom de la cámara:
        switch (zoom) {
            case ZOOM_IN:
                // Zoom in and zoom out are symmetric around the neutral 0x80: 0x80 + 0x32 = 0xB2
                // and 0x80 - 0x32 = 0x4E.
                command[4] = (byte) 0xB2;
                break;

            case ZOOM_OUT:
                command[4] = (byte) 0x4E;
                break;

        }

        byte parity = calculateParityByte(command);
        command[5] = (byte) (command[5] + parity);

        return command;
    }


    /**
     * Método para construir el comando que guarda un preset en la cámara.
     *
     * @return un array de bytes con el comando correspondiente.
     */

    public static byte[] setPreset(int address, int presetIdentifier) {
        byte[] command = new byte[6]; // El protocolo de Ultrak tiene 6 bytes

        // 0xB0 in byte 0 marks the preset form, unlike the zero of the positional form. Byte 2
        // then chooses store (0x5B) or recall (0x50).
        command[0] = (byte) 0xB0;
        command[1] = (byte) address;
        command[2] = (byte) 0x5B;
        command[3] = (byte) presetIdentifier;
        command[4] = (byte) 0x00;
        command[5] = (byte) 0x00;

        byte parity = calculateParityByte(command);
        command[5] = (byte) (command[5] + parity);

        return command;
    }


    public static byte[] gotoPreset(int address, int presetIdentifier, int time) {
        byte[] command = new byte[6]; // El protocolo de Ultrak tiene 6 bytes

        command[0] = (byte) 0xB0;
        command[1] = (byte) address;
        command[2] = 0x50;
        // Preset and time keep only their low 8 bits, e.g. a time of 300 is sent as 44.
        command[3] = (byte) presetIdentifier; // no hay check
        command[4] = (byte) time; // no hay check
        command[5] = 0;

        byte parity = calculateParityByte(command);
        command[5] = (byte) (command[5] + parity);

        return command;
    }


    /* * * * * * * * * * * * * * * * * * *
     *                                   *
     * Métodos "privados" de la clase.   *
     *                                   *
     * * * * * * * * * * * * * * * * * * */


    private static int toPresetNumber(String presetName)
    {
        try
        {
            String digits = presetName.replaceAll("[^0-9]", "");
            return Integer.parseInt(digits);
        }
        catch (Exception e)
        {
        }

        return 0;
    }


    /**
     * Método para construir el Byte de paridad, que se suma al último Byte del comando.
     *
     * @param command el comando que se va a enviar (Bytes 0 a 5)
     *
     * @return el valor de un Byte con los bits de paridad puestos.
     */
    private static byte calculateParityByte(byte command[]) {

        // Bytes 0 to 5 are read as one bit stream, with bit b of byte n at index 8n + b. P0 is the
        // XOR of indices 0, 3, 6 up to 42, P1 of 1, 4 up to 43, and P2 of 2, 5 up to 44. Indices
        // 45 to 47 are bits 5 to 7 of byte 5, which receive P0, P1 and P2, so they are left out.
        // Variable suffixes give byte and bit, e.g. p0_25 is byte 2 bit 5, index 21.
        byte parity = 0; // bits de paridad globales
        byte mask_P0, mask_P1, mask_P2; // máscaras
        mask_P0 = 0x20; // bit de paridad P0 en posición 5
        mask_P1 = 0x40; // bit de paridad P1 en posición 6
        mask_P2 = (byte) 0x80; // bit de paridad P2 en posición 7


        // A command shorter than 6 bytes throws inside the try and yields parity 0.
        try {
            byte p0_aux, p0_00, p0_03, p0_06, p0_11, p0_14, p0_17, p0_22, p0_25, p0_30, p0_33, p0_36, p0_41,
                    p0_44, p0_47, p0_52;

            // inicializar
            p0_00 = 0;
            p0_03 = 0;
            p0_06 = 0;
            p0_11 = 0;
            p0_14 = 0;
            p0_17 = 0;
            p0_22 = 0;
            p0_25 = 0;
            p0_30 = 0;
            p0_33 = 0;
            p0_36 = 0;
            p0_41 = 0;
            p0_44 = 0;
            p0_47 = 0;
            p0_52 = 0;

            // cálculo de paridad 0
            if ((command[0] & (1 << 0)) != 0)
                p0_00 = 1; // 00
            if ((command[0] & (1 << 3)) != 0)
                p0_03 = 1; // 03
            if ((command[0] & (1 << 6)) != 0)
                p0_06 = 1; // 06
            if ((command[1] & (1 << 1)) != 0)
                p0_11 = 1; // 11
            if ((command[1] & (1 << 4)) != 0)
                p0_14 = 1; // 14
            if ((command[1] & (1 << 7)) != 0)
                p0_17 = 1; // 17
            if ((command[2] & (1 << 2)) != 0)
                p0_22 = 1; // 22
            if ((command[2] & (1 << 5)) != 0)
                p0_25 = 1; // 25
            if ((command[3] & (1 << 0)) != 0)
                p0_30 = 1; // 30
            if ((command[3] & (1 << 3)) != 0)
                p0_33 = 1; // 33
            if ((command[3] & (1 << 6)) != 0)
                p0_36 = 1; // 36
            if ((command[4] & (1 << 1)) != 0)
                p0_41 = 1; // 41
            if ((command[4] & (1 << 4)) != 0)
                p0_44 = 1; // 44
            if ((command[4] & (1 << 7)) != 0)
                p0_47 = 1; // 47
            if ((command[5] & (1 << 2)) != 0)
                p0_52 = 1; // 52

            // XOR para calcular bit de paridad P0
            p0_aux = (byte) (p0_00 ^ p0_03 ^ p0_06 ^ p0_11 ^ p0_14 ^ p0_17 ^ p0_22 ^ p0_25 ^ p0_30 ^ p0_33 ^ p0_36 ^ p0_41
                    ^ p0_44 ^ p0_47 ^ p0_52);

            byte p1_aux, p1_01, p1_04, p1_07, p1_12, p1_15, p1_20, p1_23, p1_26, p1_31, p1_34, p1_37, p1_42, p1_45,
                    p1_50, p1_53;

            p1_01 = 0;
            p1_04 = 0;
            p1_07 = 0;
            p1_12 = 0;
            p1_15 = 0;
            p1_20 = 0;
            p1_23 = 0;
            p1_26 = 0;
            p1_31 = 0;
            p1_34 = 0;
            p1_37 = 0;
            p1_42 = 0;
            p1_45 = 0;
            p1_50 = 0;
            p1_53 = 0;

            // cálculo de paridad 1
            if ((command[0] & (1 << 1)) != 0)
                p1_01 = 1; // 01
            if ((command[0] & (1 << 4)) != 0)
                p1_04 = 1; // 04
            if ((command[0] & (1 << 7)) != 0)
                p1_07 = 1; // 07
            if ((command[1] & (1 << 2)) != 0)
                p1_12 = 1; // 12
            if ((command[1] & (1 << 5)) != 0)
                p1_15 = 1; // 15
            if ((command[2] & (1 << 0)) != 0)
                p1_20 = 1; // 20
            if ((command[2] & (1 << 3)) != 0)
                p1_23 = 1; // 23
            if ((command[2] & (1 << 6)) != 0)
                p1_26 = 1; // 26
            if ((command[3] & (1 << 1)) != 0)
                p1_31 = 1; // 31
            if ((command[3] & (1 << 4)) != 0)
                p1_34 = 1; // 34
            if ((command[3] & (1 << 7)) != 0)
                p1_37 = 1; // 37
            if ((command[4] & (1 << 2)) != 0)
                p1_42 = 1; // 42
            if ((command[4] & (1 << 5)) != 0)
                p1_45 = 1; // 45
            if ((command[5] & (1 << 0)) != 0)
                p1_50 = 1; // 50
            if ((command[5] & (1 << 3)) != 0)
                p1_53 = 1; // 53

            // XOR para calcular bit de paridad P1
            p1_aux = (byte) (p1_01 ^ p1_04 ^ p1_07 ^ p1_12 ^ p1_15 ^ p1_20 ^ p1_23 ^ p1_26 ^ p1_31 ^ p1_34 ^ p1_37 ^ p1_42
                    ^ p1_45 ^ p1_50 ^ p1_53);

            byte p2_aux, p2_02, p2_05, p2_10, p2_13, p2_16, p2_21, p2_24, p2_27, p2_32, p2_35, p2_40, p2_43, p2_46,
                    p2_51, p2_54;

            p2_02 = 0;
            p2_05 = 0;
            p2_10 = 0;
            p2_13 = 0;
            p2_16 = 0;
            p2_21 = 0;
            p2_24 = 0;
            p2_27 = 0;
            p2_32 = 0;
            p2_35 = 0;
            p2_40 = 0;
            p2_43 = 0;
            p2_46 = 0;
            p2_51 = 0;
            p2_54 = 0;

            // cálculo de paridad 2
            if ((command[0] & (1 << 2)) != 0)
                p2_02 = 1; // 02
            if ((command[0] & (1 << 5)) != 0)
                p2_05 = 1; // 05
            if ((command[1] & (1 << 0)) != 0)
                p2_10 = 1; // 10
            if ((command[1] & (1 << 3)) != 0)
                p2_13 = 1; // 13
            if ((command[1] & (1 << 6)) != 0)
                p2_16 = 1; // 16
            if ((command[2] & (1 << 1)) != 0)
                p2_21 = 1; // 21
            if ((command[2] & (1 << 4)) != 0)
                p2_24 = 1; // 24
            if ((command[2] & (1 << 7)) != 0)
                p2_27 = 1; // 27
            if ((command[3] & (1 << 2)) != 0)
                p2_32 = 1; // 32
            if ((command[3] & (1 << 5)) != 0)
                p2_35 = 1; // 35
            if ((command[4] & (1 << 0)) != 0)
                p2_40 = 1; // 40
            if ((command[4] & (1 << 3)) != 0)
                p2_43 = 1; // 43
            if ((command[4] & (1 << 6)) != 0)
                p2_46 = 1; // 46
            if ((command[5] & (1 << 1)) != 0)
                p2_51 = 1; // 51
            if ((command[5] & (1 << 4)) != 0)
                p2_54 = 1; // 54

            // XOR para calcular bit de paridad P2
            p2_aux = (byte) (p2_02 ^ p2_05 ^ p2_10 ^ p2_13 ^ p2_16 ^ p2_21 ^ p2_24 ^ p2_27 ^ p2_32 ^ p2_35 ^ p2_40 ^ p2_43
                    ^ p2_46 ^ p2_51 ^ p2_54);

            byte P0, P1, P2; // bits P0,P1,P2

            P0 = 0;
            P1 = 0;
            P2 = 0;

            // si el resultado de la paridad es 1, ponemos el bit correspondiente a 1
            if (p0_aux != 0)
                P0 = mask_P0; // P0 es el bit en la posición 5
            if (p1_aux != 0)
                P1 = mask_P1; // P1 es el bit en la posición 6
            if (p2_aux != 0)
                P2 = mask_P2; // P2 es el bit en la posición 7

            // P2 is the negative byte -128. The int sum cast back to byte still gives the right
            // bits: 0x20 + 0x40 - 128 = -32 = 0xE0.
            parity = (byte) (parity + P0 + P1 + P2);

        } catch (Exception e) {
        }

        return parity;
    }

}
