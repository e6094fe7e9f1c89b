/*
 * Periodic cleanup job that removes aged report result directories for the resource ids listed in
 * a TaskInfo element. Each run reads the targets and an age threshold from that element. When S3
 * is in use, it then reflectively calls a deleteFileTask method for each id's results/<id> prefix.
 * It always sweeps the local result directories found through UbiService.findResource. Ages are
 * measured against one timestamp taken at the start of the run, and progress is built up in a
 * shared StringBuffer that is logged and cleared after every block.
 */
package com.quadebex.service;

import org.jdom.Element;

import java.io.File;
import java.lang.reflect.Method;
import java.util.TimerTask;

class ResultCleanupTask extends TimerTask {
    
	final UbiService service;
	
    /**
     * Expected to contain a TaskInfo child; its attributes are re-read on every run, not cached.
     */
    Element element = null;
    
    /**
     * Only written to the startup log in the constructor; run does not read it.
     */
    int period = 0;
    
    String periodType = null;
    
    UbiServiceLogger logger = null;
    
    /**
     * Reused across log blocks; every block ends with setLength(0) so the next block starts empty.
     */
    StringBuffer logBuffer = new StringBuffer();
    
    public ResultCleanupTask(UbiService service, Element element, int period, String periodType, UbiServiceLogger logger) {
        super();
		this.service = service;
        this.element = element;
        this.period = period;
        this.periodType = periodType;
        this.logger = logger;
        
        logBuffer
        .append( this.logger.format("UBISERVICE") )
        .append("[UBISERVICE TASK INFO]")
        .append( UbiService.getLineSeparator(this.service) );
        
        logBuffer
        .append( this.logger.format("UBISERVICE") )
        .append("> TASK PERIOD : " + period)
        .append( UbiService.getLineSeparator(this.service) );
        
        logBuffer
        .append( this.logger.format("UBISERVICE") )
        .append("> TASK PERIOD TYPE : " + periodType);
        
        this.logger.info( logBuffer );
        
        logBuffer.setLength(0);
    }
    
    public final void run() {
        
        // If TaskInfo is missing this is null, so every attribute read below throws inside its try
        // and is ignored, and the run ends up logging RESID NOT EXISTS.
        Element taskElement = element.getChild("TaskInfo");
        
        /**
         * 처리 시작 시간.. 
         */
        logBuffer.append( this.logger.format("UBISERVICE") ).append("[UBISERVICE TASK START]");
        this.logger.info( logBuffer );
        logBuffer.setLength(0);
        
        /**
         * 작업 대상
         */
        String[] taskResId = null;
        
        /**
         * 삭제 조건
         */
        int delPeriod = 0;
        String delPeriodType = "DAY";
        long delPeriodTime = 0;
        
        /**
         * 삭제 시작 시간 
         */
        long delReqTime = System.currentTimeMillis();
        
        
        /**
         * 작업 대상 및 삭제 조건 얻기.
         */
        try {
            
            // Splits on bare commas without trimming, so "a, b" yields "a" and " b", and the
            // leading space becomes part of the S3 prefix and the local directory name.
            taskResId = (taskElement.getAttributeValue("taskResId") != null) ? taskElement.getAttributeValue("taskResId").split(",") : null;
            
        } catch(Exception ex) {}
        
        try {
            
            // A missing or non-numeric delPeriod leaves 0, which gives delPeriodTime 0; at the age
            // checks below, that deletes every candidate directory regardless of age.
            delPeriod = Integer.parseInt( taskElement.getAttributeValue("delPeriod") );
            
        } catch(Exception ex) {}
        
        try {
            delPeriodType = taskElement.getAttributeValue("delPeriodType", "DAY");
        } catch(Exception ex) {
        } finally {
            
            // Converts the count to milliseconds using fixed lengths, where a month is 30 days and
            // a year is 365 days. For example, delPeriod 3 with HOUR gives 3 x 3600000 = 10800000.
            // The long constants keep the product in long arithmetic, so 2 YEAR gives 63072000000
            // without overflow. An unrecognised type is reset to DAY, so the logs show DAY.
            if(delPeriodType.equals("MINUTE"))   { delPeriodTime = 60000L * delPeriod;       }
            else if(delPeriodType.equals("HOUR")) { delPeriodTime = 3600000L * delPeriod;     }
            else if(delPeriodType.equals("DAY"))  { delPeriodTime = 86400000L * delPeriod;    }
            else if(delPeriodType.equals("WEEK")) { delPeriodTime = 604800000L * delPeriod;   }
            else if(delPeriodType.equals("MONTH")) {

                /**
                 * MONTH 처리를 위한 Calendar 계산 필요.
                 */
                delPeriodTime = 2592000000L * delPeriod;
            }
            else if(delPeriodType.equals("YEAR")) {

                /**
                 * YEAR 처리를 위한 Calendar 계산 필요.
                 */
                delPeriodTime = 31536000000L * delPeriod;
            }
            else                                { delPeriodType = "DAY"; delPeriodTime = 86400000L * delPeriod;   }
        }
        
        /**
         * S3 사용 시 S3 의 결과 파일 삭제
         */
        if( UbiService.isUseS3(service) ) {
            // An empty or missing id list skips the S3 work and only logs that no ids exist.
            if( taskResId != null && taskResId.length > 0 ) {

                for(int i=0; i<taskResId.length; i++) {
                    
                    String resId  = taskResId[i];
                    // Each id maps to the object prefix results/<id> in the configured bucket.
                    String s3Path = "results" + "/" + resId;
                    
                    logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] RESID : " + resId ).append( UbiService.getLineSeparator(this.service) );
                    logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] DIRECTORY : " + s3Path ).append( UbiService.getLineSeparator(this.service) );
                    logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] CONDITION : " + delPeriodType );
                    
                    try {
                        
                        // The method is looked up on the class returned by getServiceClass but
                        // invoked on the S3 client object, passing the bucket, the prefix, the run
                        // start time and the threshold. A missing method or a failure inside the
                        // call is caught below and logged as EXCEPTION, and the loop moves on to
                        // the next id.
                        Class<?> c = UbiService.getServiceClass(service);
                        Method deleteMethod = c.getMethod( "deleteFileTask", new Class[] { String.class, String.class, long.class, long.class } );
                        
                        if(deleteMethod != null) {
                            
                            deleteMethod.invoke( UbiService.getS3Client(service), new Object[] { UbiService.getBucketName(service), s3Path, new Long(delReqTime), new Long(delPeriodTime) } );
                            
                            logBuffer.append( UbiService.getLineSeparator(this.service) );
                            logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] DELETE JOB : SUCCESS." );
                            
                        } else {

                            logBuffer.append( UbiService.getLineSeparator(this.service) );
                            logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] RESID : " + resId + " - DIRECTORY NOT EXISTS." );
                        }
                        
                    } catch(Exception localException) {
                        
                        logBuffer.append( UbiService.getLineSeparator(this.service) );
                        logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] DELETE JOB : EXCEPTION [" + localException.getMessage() + "]" );
                    }
                    
                    // One log entry is written per id, whatever the outcome.
                    this.logger.info( logBuffer );
                    logBuffer.setLength(0);
                }
                
            } else {

                logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] RESID NOT EXISTS." );
                this.logger.info( logBuffer );
                logBuffer.setLength(0);
            }
        }
        
        // The local sweep runs whether or not S3 is in use.
        if( taskResId != null && taskResId.length > 0 ) {
            
            /**
             * 작업 대상의 개수
             */
            for(int i=0; i<taskResId.length; i++) {

                String resId  = taskResId[i];
                String resDir = null;
                
                try {
                    
                    // A missing resource or resultDir attribute is swallowed and leaves resDir
                    // null; that id is then skipped with nothing logged.
                    resDir = UbiService.findResource(service, resId).getAttributeValue("resultDir");
                } catch(Exception ex) {}
                
                if( resDir != null ) {
                    
                    // The target is <normalized resultDir>/<id>, and only its direct
                    // subdirectories are aging candidates.
                    String resultPath = UbiService.normalizePath( service, resDir ) + "/" + resId;
                    File resultFile = new File(resultPath);
                    
                    logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] RESID : " + resId ).append( UbiService.getLineSeparator(this.service) );
                    logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] DIRECTORY : " + resultPath ).append( UbiService.getLineSeparator(this.service) );
                    logBuffer.append( this.logger.format("UBISERVICE") ).append( "> [S3] CONDITION : " + delPeriod + " " + delPeriodType );
                    
                    if( resultFile.exists() ) {

                        /**
                         * 결과 디렉토리 하위.
                         */
                        File[] subFiles = resultFile.listFiles();
                        
                        // listFiles returns null when the path is not a directory or cannot be
                        // read, in which case nothing is deleted.
                        if(subFiles != null && subFiles.length > 0) {
                            
                            /**
                             * 하위의 파일
                             */
                            for(int k=0; k<subFiles.length; k++) {

                                File subFile = subFiles[k];

                                // Plain files directly under the result directory are never
                                // removed by this task.
                                if( subFile.isDirectory() ) {

                                    // Age is the run start time minus lastModified, and it must
                                    // strictly exceed the threshold. With a DAY period of 1 the
                                    // threshold is 86400000, so a directory modified 25 hours
                                    // earlier (age 90000000) is removed, while one modified
                                    // exactly 24 hours earlier is kept.
                                    if(delPeriodTime == 0 || (delReqTime-subFile.lastModified()) > delPeriodTime) {

                                        delete(subFile);
                                        
                                        logBuffer.append( UbiService.getLineSeparator(this.service) );
                                        logBuffer.append( this.logger.format("UBISERVICE") ).append( "> DELETE JOB [" + subFile.getName() + "] : SUCCESS." );

                                    } else {

                                        /**
                                         * 삭제 기간이 지나지 않은 디렉토리라도 runtime 디렉토리 안의 오래된 파일은 삭제.
                                         */
                                        if( subFile.getName().equalsIgnoreCase("runtime") && subFile.exists() ) {
                                            
                                            File[] subDirs = subFile.listFiles();
                                            
                                            if(subDirs != null && subDirs.length > 0) {

                                                for(int j=0; j<subDirs.length; j++) {

                                                    File subDir = subDirs[j];

                                                    if( delPeriodTime == 0 || (delReqTime-subDir.lastModified()) > delPeriodTime ) {
                                                        // File.delete removes only files and empty
                                                        // directories, so a non-empty aged directory inside
                                                        // runtime stays, and a failed delete is ignored.
                                                        subDir.delete();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {

                        // The block for this id is still logged below even though its directory is
                        // absent.
                        logBuffer.append( this.logger.format("UBISERVICE") ).append( "> RESID : " + resId + " - DIRECTORY NOT EXISTS." );
                    }
                    
                    this.logger.info( logBuffer );
                    logBuffer.setLength(0);
                }
            }
        } else {
        	
            logBuffer.append(this.logger.format("UBISERVICE")).append( "> RESID NOT EXISTS." );
            this.logger.info( logBuffer );
            logBuffer.setLength(0);
        }
        
        /**
         * 처리 종료 시간..
         */
        logBuffer.append( this.logger.format("UBISERVICE") ).append( "[UBISERVICE TASK END]" );
        this.logger.info( logBuffer );
        logBuffer.setLength(0);
    }

    /**
     * Deletes a directory tree by clearing its children and then removing the directory itself.
     */
    private void delete(File targetFile) {
        
        File currFile = null;
        File[] subFiles = null;
        
        // If a file cannot be deleted, the directory never empties and is left in place.
        if( targetFile.exists() ) {

            // A null listing, as for an unreadable directory, skips the children and only attempts
            // to remove the directory itself.
            subFiles = targetFile.listFiles();

            if( subFiles != null ) {

                if(subFiles.length > 0) {

                    for(int i=0; i<subFiles.length; i++) {

                        currFile = subFiles[i];

                        if( currFile.isDirectory() ) {
                            // Recursion depth equals the depth of the tree below the directory.
                            delete(currFile);
                        } else {
                            currFile.delete();
                        }
                    }
                }
            }
            targetFile.delete();
        }
    }
    
}
