// Stand-in for the device model library: a picture of data/<application>/images drawn over a snapshot.
package art.library.model.devices.cctv.camera.information;

public class CameraInformationOSDPicture {
	public String fileName = null;
	public int x = 0;
	public int y = 0;
	public int opacity = 100;
	public String horizontalAlingment = "left";
	public String verticalAlingment = "top";
}
