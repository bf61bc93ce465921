/*
 * Finds, orders and loads recording files stored in per-day folders under a camera's recording
 * path. Each day folder is named yyyyMMdd, and each file name encodes its start instant as Event
 * followed by yyyyMMddHHmmssSSS and .Avi. Range queries walk the day folders between two instants
 * and keep files whose parsed name falls inside; single-instant lookups scan the day before, of
 * and after the instant. Both rely on sort, which orders files by the instant parsed from their
 * names. Files are returned as stored or turned into MP4 by two ffmpeg runs.
 */
package art.servers.cameraserver.controller;

import art.library.model.devices.cctv.camera.Camera;
import art.servers.ServerException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class Geovision {
    
    /**
     * Returns the absolute paths, with backslashes turned into slashes, of all files whose name
     * instant lies in the closed range from..to, ordered by that instant.
     */
    public static String[] getRecordingFilesGeovision(
            Camera camera, 
            long from, 
            long to) throws ServerException, Exception{
        
        List<File>lfile     = new ArrayList<>();
        
        Calendar calendar1  = Calendar.getInstance();
        calendar1.setTimeInMillis(from);
        
        Calendar calendar2  = Calendar.getInstance();
        calendar2.setTimeInMillis(to);
        
        SimpleDateFormat formato1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formato2 = new SimpleDateFormat("'Event'yyyyMMddHHmmssSSS'.Avi'");
        
        // The first pass reads the folder of from's day, and each later pass moves to the next
        // day's midnight, so the loop stops once that midnight is past to. With from at 23:00 on
        // day D and to at 01:00 on day D+1, the folders of D and D+1 are read, and the midnight of
        // D+2 ends the loop.
        while(calendar1.getTimeInMillis()<=calendar2.getTimeInMillis()){
            
            File folder = new File(camera.getDeviceInformation().recording.path+"/"+formato1.format(calendar1.getTimeInMillis()));
            
            File[] lfiles = folder.listFiles();

            if(lfiles!=null){
                for(File file:lfiles){
                    try{
                        // Names that do not fit the Event pattern throw on parse and are skipped
                        // by the empty catch.
                        long timestamp = formato2.parse(file.getName()).getTime();
                        if(timestamp>=from&&timestamp<=to){
                            lfile.add(file);
                        }
                    }catch(Exception e){}
                }
            }
            
            calendar1.add(Calendar.DAY_OF_MONTH, 1);
            
            calendar1.set(Calendar.HOUR_OF_DAY, 00);
            calendar1.set(Calendar.MINUTE, 00);
            calendar1.set(Calendar.SECOND, 00);
            calendar1.set(Calendar.MILLISECOND, 00);
            
        }
        
        File[]lfilesort = sort(lfile);
        String[]result  = new String[lfilesort.length];
        
        for(int i=0;i<lfilesort.length;i++){
            result[i] = lfilesort[i].getAbsolutePath().replace("\\", "/");
        }
        
        return result;
        
    }
    
    /**
     * Any format other than mp4, compared case-insensitively, returns the file's bytes unchanged.
     */
    public static byte[] loadRecording(
                                        String filename,
                                        String format,
                                        String fps) throws ServerException, Exception{
        
        if(format.equalsIgnoreCase("mp4"))return loadRecordingMP4(filename, fps);
        return Files.readAllBytes(Paths.get(new File(filename).getAbsolutePath()));
        
    }
    
    /**
     * Returns the first file, in name-instant order, whose instant is strictly after timestamp, or
     * throws ServerException when none exists among the three day folders. With files at
     * 10:00:00.000 and 10:05:00.000 and timestamp 10:00:00.000, the first is skipped as equal and
     * the second is loaded.
     */
    public static byte[] loadRecording(
                                        Camera camera,
                                        long timestamp, 
                                        String format,
                                        String fps) throws ServerException, Exception{
        
        SimpleDateFormat formato1 = new SimpleDateFormat("'Event'yyyyMMddHHmmssSSS'.Avi'");
        File[]lfile = getFiles(new File(camera.getDeviceInformation().recording.path), timestamp);
        
        for(File file:lfile){
            // Only parse failures are skipped; errors from reading or converting the file
            // propagate to the caller.
            try{
                long filetimestamp = formato1.parse(file.getName()).getTime();
                if(filetimestamp<=timestamp)continue;
                if(format.equalsIgnoreCase("mp4"))return loadRecordingMP4(file.getAbsolutePath(), fps);
                return Files.readAllBytes(Paths.get(file.getAbsolutePath()));
            }catch(ParseException e){}
        }
        
        throw new ServerException("Video not found");
        
    }
    
    /**
     * Collects the .Avi files of the day folders around timestamp by resetting the calendar to
     * midnight and stepping -1, +1 and +1 day, then sorts them.
     */
    private static File[] getFiles(File folder, long timestamp){
        List<File>lfile     = new ArrayList<>();
        
        Calendar calendar   = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);
        
        SimpleDateFormat formato1 = new SimpleDateFormat("yyyyMMdd");
        
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        lfile.addAll(getFiles(new File(folder.getAbsolutePath()+"/"+formato1.format(calendar.getTimeInMillis()))));  // yesterday
        
        calendar.add(Calendar.DAY_OF_MONTH, 1); 
        lfile.addAll(getFiles(new File(folder.getAbsolutePath()+"/"+formato1.format(calendar.getTimeInMillis()))));  // today
        
        calendar.add(Calendar.DAY_OF_MONTH, 1); 
        lfile.addAll(getFiles(new File(folder.getAbsolutePath()+"/"+formato1.format(calendar.getTimeInMillis()))));  // tomorrow
        
        return sort(lfile);
    }
    
    /**
     * Keeps entries whose name contains .Avi, matched case-sensitively; a missing or unreadable
     * folder gives null from listFiles and thus an empty list.
     */
    private static List<File> getFiles(File folder){
        List<File>result    = new ArrayList<>();
        File[] lfiles       = folder.listFiles();
        if(lfiles==null)return result;
        for(File file:lfiles){
            if(file.getName().contains(".Avi")){
                result.add(file);
            }
        }
        return result;
    }
    
    /**
     * Orders files by the instant parsed from their names; when either name fails to parse, that
     * comparison falls back to plain string order of the names.
     */
    private static File[] sort(List<File> lfile){
                    
        SimpleDateFormat formato1 = new SimpleDateFormat("'Event'yyyyMMddHHmmssSSS'.Avi'");
        
        File [] result = lfile.toArray(new File[lfile.size()]);

        Arrays.sort(result, new Comparator() {
            public int compare(Object object1, Object object2) {
                try{
                File file1 = (File)object1;
                File file2 = (File)object2;

                long timestamp1 = formato1.parse(file1.getName()).getTime();
                long timestamp2 = formato1.parse(file2.getName()).getTime();
                return Long.compare(timestamp1, timestamp2);
                }catch(Exception e){
                    return ((File)object1).getName().compareTo(((File)object2).getName());
                }
            }
        }); 
        
        return result;
        
    }
    
    /**
     * Runs ffmpeg.exe from the ffmpeg folder under the working directory, with backslash paths.
     * The first run copies the video stream out as a raw h264 file in ffmpeg/temp. The second
     * remuxes that file into MP4, with -r before -i setting the input frame rate to fps. Both runs
     * overwrite existing outputs because of -y, and their console output is discarded.
     */
    private static byte[] loadRecordingMP4(String filename, String fps) throws Exception{
        
        String ffmpeg       = System.getProperty("user.dir")+"\\ffmpeg\\ffmpeg.exe";
        File fileInput      = new File(filename);
        // The temporary name is the input name with .Avi or .avi replaced by .h264; the MP4 name
        // then replaces .h264 by .mp4.
        File fileOutput1    = new File(System.getProperty("user.dir")+"\\ffmpeg\\temp\\"+fileInput.getName().replace(".Avi", ".h264").replace(".avi", ".h264"));

        Process process1    = new ProcessBuilder(
                                            ffmpeg,
                                            "-y",
                                            "-i",
                                            fileInput.getAbsolutePath(),
                                            "-c",
                                            "copy",
                                            "-f",
                                            "h264",
                                            fileOutput1.getAbsolutePath()
                                            ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        
        // Waiting here lets the h264 file be fully written before the second run reads it.
        process1.waitFor();

        File fileOutput2    = new File(fileOutput1.getAbsolutePath().replace(".h264", ".mp4"));
        
        Process process     = new ProcessBuilder(
                                            ffmpeg,
                                            "-y",
                                            "-r",
                                            fps,
                                            "-i",
                                            fileOutput1.getAbsolutePath(),
                                            "-c",
                                            "copy",
                                            fileOutput2.getAbsolutePath()
                                            ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        
        process.waitFor();
        
        // The finally block deletes both temporary files after the read, whether or not it
        // succeeds.
        try {
            return Files.readAllBytes(Paths.get(fileOutput2.getAbsolutePath()));
        } finally {
            fileOutput1.delete();
            fileOutput2.delete();
        }
    }
    
}
