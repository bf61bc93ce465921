// Stand-in for the device model library: the pictures and texts drawn over a snapshot.
package art.library.model.devices.cctv.camera.information;

import java.util.ArrayList;
import java.util.List;

public class CameraInformationOSD {
	public List<CameraInformationOSDPicture> lPicture = new ArrayList<>();
	public List<CameraInformationOSDText> lText = new ArrayList<>();
}
