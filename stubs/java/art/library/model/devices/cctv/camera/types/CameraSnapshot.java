// Stand-in for the device model library: one picture of a camera with its place and time.
package art.library.model.devices.cctv.camera.types;

public class CameraSnapshot {
	public String camera = null;
	public String location = null;
	public String municipality = null;
	public String description = null;
	public String road = null;
	public String kilometricPoint = null;
	public String direction = null;
	public long timestamp = 0;
	public String date = null;
	public String format = null;
	public byte[] data = null;
	public int cityOrder = 0;
	public int kpOrder = 0;
	public int roadNumber = 0;
	public int roadOrder = 0;
	public int regionOrder = 0;
}
