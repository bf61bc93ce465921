/*
 * Copies a camera's recorded files for a time window into a per-user folder tree on a background
 * thread. The constructor only stores the request; a caller starts the thread, and run picks the
 * video or snapshot branch from filetype. Both branches build the same window folder name from the
 * from and to instants and localized mnemonics. They then ask the ControllerCamera for the
 * matching source files and copy each one under
 * userRecordingsFolder/username/filetype/windowFolder/folder. Each copy has its own catch, so one
 * failing file is logged and the rest continue.
 */
package art.servers.cameraserver.controller;

import art.library.model.devices.cctv.camera.Camera;
import art.library.model.devices.cctv.camera.information.CameraInformationSnapshot;
import art.library.utils.common.FileUtils;
import art.servers.cameraserver.Shared;
import art.servers.cameraserver.configuration.Configuration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ControllerSaveRecordingFiles extends Thread{

    /**
     * Language key for the Shared.getMessage lookups of the mnemonics in the window folder name.
     */
    private String language                     = null;
    private ControllerCamera controller         = null;
    private String username                     = null;
    /**
     * Last segment of the destination folder; snapshot copies add a per-snapshot subfolder below
     * it.
     */
    private String folder                       = null;
    /**
     * Selects the branch in run, compared case-insensitively against snapshots and video, and is
     * also a path segment of every destination.
     */
    private String filetype                     = null;
    private Configuration configuration         = null;
    /**
     * Start and end of the window in epoch milliseconds; passed unchanged to the controller
     * queries and formatted into the folder name.
     */
    private long from                           = 0;
    private long to                             = 0;
    
    /**
     * Stores the request without validation or I/O; nothing is copied until start runs run on the
     * new thread.
     */
    public ControllerSaveRecordingFiles(
            String language,
            ControllerCamera controller,
            String username,
            String folder,
            String filetype,
            Configuration configuration,
            long from,
            long to){
        this.language           = language;
        this.controller         = controller;
        this.username           = username;
        this.folder             = folder;
        this.filetype           = filetype;
        this.configuration      = configuration;
        this.from               = from;
        this.to                 = to;
    }
    
    @Override
    public void run(){
        
        try{
            
            // Any other filetype value matches neither branch, so the thread ends without copying
            // anything.
            if(filetype.equalsIgnoreCase("snapshots"))getSnapshots();
            else if(filetype.equalsIgnoreCase("video"))getVideos();
            
        }catch(Exception e){
            Shared.println("Controller save recording files", e);
        }
        
    }
    
    private void getVideos(){
        try{
            
        // The date pattern itself is fetched with Shared.getMessage under the key dd-MM-yyyy,
        // while hour, minute and second use fixed two-digit patterns.
        SimpleDateFormat dateformat     = new SimpleDateFormat(Shared.getMessage("dd-MM-yyyy"));
        SimpleDateFormat hourformat     = new SimpleDateFormat("HH");
        SimpleDateFormat minuteformat   = new SimpleDateFormat("mm");
        SimpleDateFormat secondformat   = new SimpleDateFormat("ss");
            
        Calendar calendarFrom           = Calendar.getInstance();
        calendarFrom.setTimeInMillis(from);
        
        Calendar calendarTo             = Calendar.getInstance();
        calendarTo.setTimeInMillis(to);
            
        // Builds the name as fromMnemonic-date+HH h MM m SS s, then _toMnemonic-date+HH h MM m SS
        // s, where h, m and s are the localized mnemonics; for a start time of 08:30:05 the from
        // part ends with 08, the hour mnemonic, 30, the minute mnemonic, 05 and the second
        // mnemonic.
        String datefolder               = "";  
        datefolder                      = Shared.getMessage(language, "mnemonic_from")+"-";              
        datefolder+=dateformat.format(calendarFrom.getTime())+"+";
        datefolder+=hourformat.format(calendarFrom.getTime())+Shared.getMessage(language, "mnemonic_h");
        datefolder+=minuteformat.format(calendarFrom.getTime())+Shared.getMessage(language, "mnemonic_m");
        datefolder+=secondformat.format(calendarFrom.getTime())+Shared.getMessage(language, "mnemonic_s");
        datefolder+="_"+Shared.getMessage(language, "mnemonic_to")+"-";
        datefolder+=dateformat.format(calendarTo.getTime())+"+";
        datefolder+=hourformat.format(calendarTo.getTime())+Shared.getMessage(language, "mnemonic_h");
        datefolder+=minuteformat.format(calendarTo.getTime())+Shared.getMessage(language, "mnemonic_m");
        datefolder+=secondformat.format(calendarTo.getTime())+Shared.getMessage(language, "mnemonic_s");
        
        // Source paths come back as strings, and each is copied keeping only its file name, so
        // files from several source day folders land side by side in one destination folder.
        String[]lfiles                  = controller.getRecordingFilesGeovision(
                                                                                from,
                                                                                to);
        
        for(String file:lfiles){
            try{
                
                File f                  = new File(file);
                // The destination folder is created for each file; mkdirs also creates missing
                // parents such as the username and window folders.
                String destinationFolder= configuration.detail.userRecordingsFolder+"/"+username+"/"+filetype+"/"+datefolder+"/"+folder;
                File fdir               = new File(destinationFolder);
                fdir.mkdir();
                fdir.mkdirs();      
                String destination      = configuration.detail.userRecordingsFolder+"/"+username+"/"+filetype+"/"+datefolder+"/"+folder+"/"+f.getName();
                FileUtils.filecopy(file, destination);
                
            }catch(Exception e){
                // Logging and continuing lets the remaining files still be copied after one
                // failure.
                Shared.println("Controller save recording files", e);
            }
        }
        
        }catch(Exception e){
            Shared.println("Controller save recording files", e);
        }
    }
    
    private void getSnapshots(){
        try{
        
        SimpleDateFormat dateformat     = new SimpleDateFormat(Shared.getMessage("dd-MM-yyyy"));
        SimpleDateFormat hourformat     = new SimpleDateFormat("HH");
        SimpleDateFormat minuteformat   = new SimpleDateFormat("mm");
        SimpleDateFormat secondformat   = new SimpleDateFormat("ss");
            
        Calendar calendarFrom           = Calendar.getInstance();
        calendarFrom.setTimeInMillis(from);
            
        Calendar calendarTo             = Calendar.getInstance();
        calendarTo.setTimeInMillis(to);
            
        String datefolder               = "";
        datefolder                      = Shared.getMessage(language, "mnemonic_from")+"-";              
        datefolder+=dateformat.format(calendarFrom.getTime())+"+";
        datefolder+=hourformat.format(calendarFrom.getTime())+Shared.getMessage(language, "mnemonic_h");
        datefolder+=minuteformat.format(calendarFrom.getTime())+Shared.getMessage(language, "mnemonic_m");
        datefolder+=secondformat.format(calendarFrom.getTime())+Shared.getMessage(language, "mnemonic_s");
        datefolder+="_"+Shared.getMessage(language, "mnemonic_to")+"-";
        datefolder+=dateformat.format(calendarTo.getTime())+"+";
        datefolder+=hourformat.format(calendarTo.getTime())+Shared.getMessage(language, "mnemonic_h");
        datefolder+=minuteformat.format(calendarTo.getTime())+Shared.getMessage(language, "mnemonic_m");
        datefolder+=secondformat.format(calendarTo.getTime())+Shared.getMessage(language, "mnemonic_s");
        
        // Snapshot sources come from the controller's device: each entry of its snapshot
        // information list is queried separately by name.
        Camera camera                   = controller.device;
        
        for(CameraInformationSnapshot snapshot:camera.getDeviceInformation().lsnapshot){
            
            try{
                
            // Returns File objects for this snapshot name within the window; an exception here
            // skips only this snapshot entry.
            List<File> lsnapshot            = controller.getSnapshotsFile(
                                                                            snapshot.name,
                                                                            from,
                                                                            to);

                for(File f:lsnapshot){
                    try{

                        String file             = f.getAbsolutePath();
                        // Snapshot copies go one level deeper than videos, into a subfolder named
                        // after the snapshot entry, so files from different entries stay apart.
                        String destinationFolder= configuration.detail.userRecordingsFolder+"/"+username+"/"+filetype+"/"+datefolder+"/"+folder+"/"+snapshot.name;
                        File fdir               = new File(destinationFolder);
                        fdir.mkdir();
                        fdir.mkdirs();      
                        String destination      = configuration.detail.userRecordingsFolder+"/"+username+"/"+filetype+"/"+datefolder+"/"+folder+"/"+snapshot.name+"/"+f.getName();
                        FileUtils.filecopy(file, destination);

                    }catch(Exception e){
                        Shared.println("Controller save recording files", e);
                    }
                }
                
            }catch(Exception e){
                Shared.println("Controller save recording files", e);
            }
        
        }
        
        }catch(Exception e){
            // Catches failures while building the folder name or reading the snapshot list, and
            // logs them so the thread ends without rethrowing.
            Shared.println("Controller save recording files", e);
        }
    }
}
