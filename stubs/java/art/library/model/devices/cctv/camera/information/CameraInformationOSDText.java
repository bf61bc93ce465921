// Stand-in for the device model library: a text drawn over a snapshot.
package art.library.model.devices.cctv.camera.information;

public class CameraInformationOSDText {
	public String text = null;
	public String fontName = "SansSerif";
	public int fontStyle = 0;
	public int fontSize = 12;
	public String foreground = "#FFFFFF";
	public String background = null;
	public String horizontalAlingment = "left";
	public String verticalAlingment = "top";
}
