// Stand-in for aluvisa.library.bosch.protocolo.Bosch: a Bosch camera client whose PTZ units send each command as an HTTP GET.
package aluvisa.library.bosch.protocolo;

import art.library.interop.web.HttpRequest;

/**
 * Each command of a PTZ unit is one GET to http://address/ptz.cgi?unit=N&command=C[&speed=S|&preset=P]
 * (address may carry ":port"), with Basic authentication when the user is not empty. It throws unless
 * the camera answers 200.
 */
public class Bosch {

	public String address;
	public String user;
	public String password;
	public Ptz[] ptzs = new Ptz[0];

	public Bosch(String address, String user, String password) {
		this.address = address;
		this.user = user;
		this.password = password;
	}

	/** Creates the given number of PTZ units, numbered from 1. */
	public void inicializar(int units) {
		this.ptzs = new Ptz[units];
		for (int i = 0; i < units; i++) {
			this.ptzs[i] = new Ptz(i + 1);
		}
	}

	public class Ptz {

		public int unit;

		public Ptz(int unit) {
			this.unit = unit;
		}

		public void arriba(int speed) throws Exception {
			send("up&speed=" + speed);
		}

		public void abajo(int speed) throws Exception {
			send("down&speed=" + speed);
		}

		public void derecha(int speed) throws Exception {
			send("right&speed=" + speed);
		}

		public void izquierda(int speed) throws Exception {
			send("left&speed=" + speed);
		}

		public void zoomIn(int speed) throws Exception {
			send("zoomin&speed=" + speed);
		}

		public void zoomOut(int speed) throws Exception {
			send("zoomout&speed=" + speed);
		}

		public void stop() throws Exception {
			send("stop");
		}

		public void setPreset(int preset) throws Exception {
			send("setpreset&preset=" + preset);
		}

		public void preset(int preset) throws Exception {
			send("preset&preset=" + preset);
		}

		private void send(String command) throws Exception {
			String url = "http://" + Bosch.this.address + "/ptz.cgi?unit=" + this.unit + "&command=" + command;
			String user = (Bosch.this.user == null || Bosch.this.user.isEmpty()) ? null : Bosch.this.user;
			HttpRequest.requestBytes(url, user, Bosch.this.password, new byte[0]);
		}
	}
}
