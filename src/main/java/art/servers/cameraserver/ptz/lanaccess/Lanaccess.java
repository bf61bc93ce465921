/*
 * Drives a camera through the package's CGI helper. Reboot and move each build a path plus
 * parameters and send them with the stored address and credentials. Each reports false only when
 * the reply contains "Error:".
 */
package art.servers.cameraserver.ptz.lanaccess;

public class Lanaccess extends Thread {

    public static final int STOP = 0, UP = 16, DOWN = 10, RIGHT = 14, LEFT = 12;
    public static final int ZOOM_IN = 7, ZOOM_OUT = 8;

    public String address;
    public String username;
    public String password;

    public Lanaccess(String address, String username, String password) {
        this.address = address;
        this.username = username;
        this.password = password;
    }

    public boolean reboot() {
        String parameters = "";
        // The whole reboot query lives in the path, so parameters stays empty.
        String www = "/miscellaneous.cgi?reboot=0";

        String resultado = CGI.get(address, www, parameters, username, password);

        if (resultado == null) {
            return true;
        }

        if (resultado.contains("Error:")) {
            return false;
        }

        return true;
    }

    /**
     * 
     * @param camera camera number
     * @param movement PTZ command code
     * @return true if movement has been done without problems
     */
    public boolean move(int camera, int movement) {
        // Parameters are joined by a comma. For example, move(2, UP) sends camera=2,command=16.
        String parameters = "camera=" + camera + ",";
        parameters += "command=" + movement ;
        String www = "/cameraptzcommand.cgi?";

        String resultado = CGI.get(address, www, parameters, username, password);

        if (resultado.contains("Error:")) {
            return false;
        }
        return true;
    }

}
