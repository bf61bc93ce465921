/*
 * Wraps control of one camera through CGI requests. Each method builds a path under /axis-cgi and
 * a single query parameter, then hands them to CGI.get along with the stored address and
 * credentials. A reply containing "Error:" counts as failure and triggers one retry through
 * CGI.get2. The method returns false only when both replies contain "Error:". No state is kept
 * between calls beyond the three public fields, so calls are independent and need no particular
 * order.
 */
package art.servers.cameraserver.ptz.axis;

public class Axis extends Thread {

    public static final int UP = 16, DOWN = 10, RIGHT = 14, LEFT = 12;
    public static final int ZOOMIN = 7, ZOOMOUT = 8;

    /**
     * These are read on every request, so reassigning these public fields redirects or
     * re-authenticates all later calls.
     */
    public String address;
    public String username;
    public String password;

    public Axis(String address, String username, String password) {
        this.address = address;
        this.username = username;
        this.password = password;
    }

    public boolean reboot() {
        // Restart needs no argument, so the parameter stays empty and only the path is sent.
        String parameter = "";
        String www = "/axis-cgi/restart.cgi";

        String resultado = CGI.get(address, www, parameter, username, password);

        // Every other method here uses the same two-attempt pattern: only a second failing reply
        // leads to false.
        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean gotoPreset(String presetName) {
        // Only surrounding whitespace is removed. For example, " Home " yields
        // gotoserverpresetname=Home, while inner spaces and other characters pass through
        // unchanged.
        String parameter = "gotoserverpresetname=" + presetName.trim();
        String www = "/axis-cgi/com/ptz.cgi?";
        
        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }
    
    public boolean addPreset(String presetName) {
        // The name is trimmed the same way as in gotoPreset; only the parameter key differs.
        String parameter = "setserverpresetname=" + presetName.trim();
        String www = "/axis-cgi/com/ptz.cgi?";
        
        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }
    
    public boolean removePreset(String presetName) {
        String parameter = "removeserverpresetname=" + presetName.trim();
        String www = "/axis-cgi/com/ptz.cgi?";
        
        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean move(int panspeed, int tiltspeed) {
        // Both speeds go into one comma-separated value with no range check. For example, move(30,
        // -10) sends continuouspantiltmove=30,-10.
        String parameter = "continuouspantiltmove=" + panspeed + "," + tiltspeed;
        String www = "/axis-cgi/com/ptz.cgi?";

        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean zoom(int speed) {
        // The speed, sign included, is sent unchanged. For example, zoom(-50) sends
        // continuouszoommove=-50.
        String parameter = "continuouszoommove=" + speed;
        String www = "/axis-cgi/com/ptz.cgi?";

        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean focus(int speed) {
        // The speed passes through unchecked here, the same as in zoom, under the
        // continuousfocusmove key.
        String parameter = "continuousfocusmove=" + speed;
        String www = "/axis-cgi/com/ptz.cgi?";

        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean iris(int speed) {
        String parameter = "continuousirismove=" + speed;
        String www = "/axis-cgi/com/ptz.cgi?";

        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean autofocus(boolean on) {
        // The flag becomes the literal on or off. For example, autofocus(false) sends
        // autofocus=off.
        String valor = "on";
        if (!on) {
            valor = "off";
        }

        String parameter = "autofocus=" + valor;
        String www = "/axis-cgi/com/ptz.cgi?";

        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

    public boolean autoiris(boolean on) {
        String valor = "on";
        if (!on) {
            valor = "off";
        }

        String parameter = "autoiris=" + valor;
        String www = "/axis-cgi/com/ptz.cgi?";

        String resultado = CGI.get(address, www, parameter, username, password);

        if (resultado.contains("Error:")) {
            resultado = CGI.get2(address, www, parameter, username, password);
            if (resultado.contains("Error:")) {
                return false;
            }
        }
        return true;
    }

}
