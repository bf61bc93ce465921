package art.servers.cameraserver.ptz.protocols;

/**
 * Esta clase tiene todos los comandos que penden de las operaciones para maniobrar el protocolo
 * Vcl2.
 */
public class Vcl2ProtocolConstructor {

    public static final short STOP = -1;
    public static final short UP = 0;
    public static final short DOWN = 1;
    public static final short RIGHT = 2;
    public static final short LEFT = 3;
    public static final short ZOOM_IN = 0;
    public static final short ZOOM_OUT = 1;


    /* * * * *
     *
     * Métodos con los que se puede usar la cámara.
     *
     */


    /**
     * Método para construir el comando correspondiente a un movimiento.
     *
     * @param speed velocidad de movimiento
     * @param movement movimiento hacia arriba/abajo/derecha/izquierda.
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] startMovement(int address, int movement, int speed) {
        byte[] command = new byte[3];
        // Adding 0x80 sets the high bit of byte 0 for addresses 0 to 127, e.g. address 1 becomes
        // 0x81. From 128 upward the value wraps, and 128 becomes 0x00.
        command[0] = (byte) (address + 0x80);

        // Unlisted movements, including STOP, leave byte 1 at zero.
        switch(movement) {
            case UP:
                command[1] = 0x55;
                break;

            case DOWN:
                command[1] = 0x4E;
                break;

            case RIGHT:
                command[1] = 0x52;
                break;

            case LEFT:
                command[1] = 0x4C;
                break;
        }

        // Speed keeps only its low 8 bits.
        command[2] = (byte) speed;

        return command;
    }


    /**
     * Metodo que devuelve el comando correspondiente al stop del movimiento.
     * Es específico para cada uno de los sentidos de movimiento.
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] stopMovement(int address, int movement) {
        // Each stop code is its start code plus 0x20, e.g. UP 0x55 becomes 0x75. This frame has no
        // speed byte.
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(movement) {
            case UP:
                command[1] = 0x75;
                break;

            case DOWN:
                command[1] = 0x6E;
                break;

            case RIGHT:
                command[1] = 0x72;
                break;

            case LEFT:
                command[1] = 0x6C;
                break;
        }
        return command;
    }


    /**
     * Método para iniciar el enfoque de la cámara. Hay dos enfoques
     * posibles (focus = 0 y focus = 1).
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] startFocus(int address, int focus) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(focus) {
            case 0:
                command[1] = 0x3C;
                break;

            case 1:
                command[1] = 0x3D;
                break;
        }
        return command;
    }


    /**
     * Método para detener el enfoque en curso de la cámara. Hay dos enfoques
     * posibles (focus = 0 y focus = 1).
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] stopFocus(int address, int focus) {
        // Stop codes are the start codes minus 0x10, e.g. 0x3C becomes 0x2C. Zoom (0x3A to 0x2A)
        // and iris (0x3E to 0x2E) follow the same step.
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(focus) {
            case 0:
                command[1] = 0x2C;
                break;

            case 1:
                command[1] = 0x2D;
                break;
        }
        return command;
    }


    public static byte[] startZoom(int address, int zoom) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(zoom) {
            case ZOOM_IN:
                command[1] = 0x3A;
                break;

            case ZOOM_OUT:
                command[1] = 0x3B;
                break;
        }
        return command;
    }


    /**
     * Método para anular el zoom en curso en la cámara. Hay dos zooms
     * posibles, uno hacia dentro (zoom = 0) y otro hacia fuera (zoom = 1).
     *
     * @return un array de bytes con el comando correspondiente.
     */
    public static byte[] stopZoom(int address, int zoom) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(zoom) {
            case ZOOM_IN:
                command[1] = 0x2A;
                break;

            case ZOOM_OUT:
                command[1] = 0x2B;
                break;
        }
        return command;
    }


    public static byte[] startIris(int address, int iris) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(iris) {
            case 0:
                command[1] = 0x3E;
                break;

            case 1:
                command[1] = 0x3F;
                break;
        }
        return command;
    }


    public static byte[] stopIris(int address, int iris) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        switch(iris) {
            case 0:
                command[1] = 0x2E;
                break;

            case 1:
                command[1] = 0x2F;
                break;
        }
        return command;
    }


    public static byte[] setPreset(int address, int presetIdentifier) {
        byte[] command = new byte[3];
        command[0] = (byte) (address + 0x80);
        command[1] = 0x47;
        command[2] = (byte) presetIdentifier;

        return command;
    }


    public static byte[] gotoPreset(int address, int presetIdentifier, int speed) {
        byte[] command = new byte[3];
        command[0] = (byte) (address + 0x80);
        command[1] = 0x42;
        command[2] = (byte) presetIdentifier;

        return command;
    }


    public static byte[] setAutoIris(int address, boolean automatic) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        // The manual code is the automatic one plus 0x20: 0x4D and 0x6D here, 0x41 and 0x61 for
        // focus.
        if(automatic)
            command[1] = 0x4D;
        else
            command[1] = 0x6D;

        return command;
    }


    public static byte[] setAutoFocus(int address, boolean automatic) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);

        if(automatic)
            command[1] = 0x41;
        else
            command[1] = 0x61;

        return command;
    }


    public static byte[] move180(int address) {
        byte[] command = new byte[2];
        command[0] = (byte) (address + 0x80);
        command[1] = 0x54;

        return command;
    }


    public static byte[] reboot(int address) {
        byte[] command = new byte[3];
        command[0] = (byte) (address + 0x80);
        command[1] = 0x6B;
        command[2] = 0x00;

        return command;
    }


    /**
     * Metodo para configurar el preset de inicio y el tiempo tras el que se vuelve a él.
     *
     * @param activate - true para activar, false para desactivar (tiempo 0).
     * @return Bytes en funcion del comando que se va a ejecutar.
     */
    public static byte[] setHomePreset(int address, String presetName, long time, boolean activate) {
        byte[] command = new byte[5];
        command[0] = (byte) (address + 0x80);
        command[1] = 0x66;
        command[2] = 0x42;
        // The preset number comes from the digits of the name, e.g. "Preset 12" gives 12, and
        // keeps only its low 8 bits.
        command[3] = (byte) toPresetNumber(presetName);

        // Time keeps only its low 8 bits, e.g. 300 is sent as 44. Sending 0 deactivates the home
        // preset.
        if(activate)
            command[4] = (byte) time;
        else
            command[4] = 0x00;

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
            // All non-digits are stripped before parsing. A name with no digits, a null name, or a
            // number too large for int each throw and give 0. A bad name therefore yields preset
            // 0.
            String digits = presetName.replaceAll("[^0-9]", "");
            return Integer.parseInt(digits);
        }
        catch (Exception e)
        {
        }

        return 0;
    }

}
