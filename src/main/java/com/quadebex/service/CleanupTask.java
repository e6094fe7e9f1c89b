/*
 * Runs as a TimerTask that deletes aged result data for the comma-separated resource ids in
 * config.taskResId. When S3 is enabled, each id is passed by reflection to deleteFileTask on
 * config.s3Client, with the prefix "results/<id>", the run's start time and delPeriodMillis. Then,
 * for each id registered in the config with an outputPath, it scans outputPath/<id> and deletes
 * whole subdirectories that are old enough. Inside a younger "runtime" subdirectory it removes
 * only the aged entries. Each log message is built in the shared buffer, written with logger.info,
 * and the buffer is then emptied.
 */
package com.quadebex.service;

import com.quadebex.service.ProtocolConstants.LineSeparator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.TimerTask;

/**
 * 결과물 정리를 수행하기 위한 Task
 */
public class CleanupTask extends TimerTask {
	/**
	 * Config fields are read on each run, so later changes to the same ServerConfig object affect
	 * later runs.
	 */
	ServerConfig config = null;
	ServiceLogger logger = null;
	/**
	 * Reused for every message; each block appends, logs and then calls setLength(0), so a skipped
	 * reset would leak text into the next entry.
	 */
	StringBuffer buffer = new StringBuffer();

	/**
	 * <code>CleanupTask</code> 객체를 생성한다.
	 * @param cfg ServerConfig
	 * @param logger ServiceLogger
	 */
	public CleanupTask(ServerConfig cfg, ServiceLogger logger) {
		this.config = cfg;
		this.logger = logger;
		/**
		 * UBISERVICE TASK INFO display
		 */
		buffer.append(this.logger.format("UBISERVICE"));
		buffer.append("[UBISERVICE TASK INFO]").append(LineSeparator.VALUE);
		
		buffer.append(this.logger.format("UBISERVICE"));
		buffer.append("> TASK PERIOD : "+cfg.taskPeriod+LineSeparator.VALUE);

		buffer.append(this.logger.format("UBISERVICE"));
		buffer.append("> TASK PERIOD TYPE : "+cfg.taskPeriodType);

		this.logger.info(buffer);
		buffer.setLength(0);		
	}

	@Override
	public final void run() {
		buffer.append(this.logger.format("UBISERVICE"));
		buffer.append("[UBISERVICE TASK START]");
		this.logger.info(buffer);
		buffer.setLength(0);
		// For example, "A,B" splits into ["A","B"]; ids are not trimmed, so "A, B" yields " B".
		String[] TASKRESID = null;
		// Captured once so every age comparison in this run, local and S3, uses the same reference
		// time.
		long now = System.currentTimeMillis();
		try{
			// Any exception here is swallowed and leaves TASKRESID null, which sends both sections
			// to their "RESID NOT EXISTS" branches.
			if(this.config.taskResId != null)
				TASKRESID = this.config.taskResId.split(",");
		}catch(Exception e){}		
		//S3 DELETE
		if(this.config.useS3){
			String resId = null;
			String dir = null;
			if(TASKRESID != null && TASKRESID.length > 0){				
				for(int i=0;i<TASKRESID.length;i++){
					resId = TASKRESID[i];
					// The S3 prefix does not use the resource's outputPath; id A maps to
					// "results/A".
					dir = "results/"+resId;
					buffer.append(this.logger.format("UBISERVICE"));
					buffer.append("> [S3] RESID : "+resId).append(LineSeparator.VALUE);
					buffer.append(this.logger.format("UBISERVICE"));
					buffer.append("> [S3] DIRECTORY : "+ dir).append(LineSeparator.VALUE);
					buffer.append(this.logger.format("UBISERVICE"));
					buffer.append("> [S3] CONDITION : "+this.config.delPeriodType);

					try{
						Method method = null;
						// The target signature takes primitive longs; Method.invoke unboxes the
						// Long arguments built below to match.
						Class[] paramClass = new Class[]{String.class,String.class,long.class,long.class};
						method = this.config.s3Class.getMethod("deleteFileTask",paramClass);
						if(method != null){
							Object[] obj = {	
								this.config.bucketName,
								dir,
								new Long(now),
								new Long(this.config.delPeriodMillis)
							};
							// A lookup failure or an exception from the call is caught below and
							// logged, and the loop moves on to the next id.
							method.invoke(this.config.s3Client,obj);
							buffer.append(LineSeparator.VALUE);
							buffer.append(this.logger.format("UBISERVICE"));
							buffer.append("> [S3] DELETE JOB : SUCCESS.");
						}else{
							buffer.append(LineSeparator.VALUE);
							buffer.append(this.logger.format("UBISERVICE"));
							buffer.append("> [S3] RESID : "+resId+" - DIRECTORY NOT EXISTS.");
						}
					}catch(Exception e){
						buffer.append(LineSeparator.VALUE);
						buffer.append(this.logger.format("UBISERVICE"));
						buffer.append("> [S3] DELETE JOB : EXCEPTION [" + e.getMessage()+"]");
					}
					this.logger.info(buffer);
					buffer.setLength(0);
				}
			}else{
				buffer.append(this.logger.format("UBISERVICE"));
				buffer.append("> [S3] RESID NOT EXISTS.");
				this.logger.info(buffer);
				buffer.setLength(0);
			}
		}
		/**
		 * Local
		 */
		if(TASKRESID != null && TASKRESID.length > 0){
			File dir = null;
			File file = null;
			for(int i=0;i<TASKRESID.length;i++){
				String resId = TASKRESID[i];
				TextExportOptions opts = null;
				opts = this.config.getResource(resId);
				// An id with no registered resource or a null outputPath is skipped without any
				// log line.
				if(opts != null){
					String resultDir = opts.outputPath;
					if(resultDir != null){
						// With outputPath "/data/results" and id A, this gives "/data/results/A".
						String dataPath = PathUtil.normalizePath(resultDir)+"/"+resId;
						dir = new File(dataPath);
						buffer.append(this.logger.format("UBISERVICE"));
						buffer.append("> [S3] RESID : "+resId).append(LineSeparator.VALUE);
						buffer.append(this.logger.format("UBISERVICE"));
						buffer.append("> [S3] DIRECTORY : "+dataPath).append(LineSeparator.VALUE);
						buffer.append(this.logger.format("UBISERVICE"));
						buffer.append("> [S3] CONDITION : "+this.config.delPeriod+" "+this.config.delPeriodType);

						if(dir.exists()){
							// Only direct children are examined, and only subdirectories are ever
							// removed; plain files in this directory stay.
							File[] resultFiles = dir.listFiles();
	
							if(resultFiles != null && resultFiles.length > 0){
								for(int j=0;j<resultFiles.length;j++){
									file = resultFiles[j];
									if(file.isDirectory()){
										// A delPeriodMillis of 0 removes every subdirectory.
										// Otherwise age must be strictly greater: with 86,400,000
										// (one DAY), a folder modified 90,000,000 ms before now is
										// deleted and one at 80,000,000 is kept.
										if(this.config.delPeriodMillis == 0L || (now - file.lastModified() > this.config.delPeriodMillis)){
											this.deleteRecursively(file);
											buffer.append(LineSeparator.VALUE);
											buffer.append(this.logger.format("UBISERVICE"));
											// Logged as success whatever the individual deletes
											// returned, since deleteRecursively reports nothing.
											buffer.append("> DELETE JOB ["+file.getName()+"] : SUCCESS.");
										}else{
											// Reached only for a subdirectory too young to delete
											// whole. A "runtime" folder (any case) still has its
											// aged entries removed one by one.
											if(file.getName().equalsIgnoreCase("runtime") && file.exists()){
												File[] runtimeFiles = file.listFiles();
												if(runtimeFiles != null && runtimeFiles.length > 0){
													for(int k=0;k<runtimeFiles.length;k++){
														File runtimeFile = runtimeFiles[k];
														if(this.config.delPeriodMillis == 0L || (now - runtimeFile.lastModified() > this.config.delPeriodMillis)){
															// The return value is ignored, so a non-empty
															// subdirectory among these entries stays in place.
															runtimeFile.delete();
														}
													}
												}
											}
										}
									}
								}
							}
							
						}else{
							buffer.append(this.logger.format("UBISERVICE"));
							buffer.append("> RESID : "+resId+" - DIRECTORY NOT EXISTS.");
						}
						this.logger.info(buffer);
						buffer.setLength(0);
					}
				}
			}
		}else{
			buffer.append(this.logger.format("UBISERVICE"));
			buffer.append("> RESID NOT EXISTS.");
			this.logger.info(buffer);
			buffer.setLength(0);			
		}
		buffer.append(this.logger.format("UBISERVICE"));
		buffer.append("[UBISERVICE TASK END]");
		this.logger.info(buffer);
		buffer.setLength(0);		
	}
	// 하위 항목을 먼저 지운 뒤 디렉토리를 삭제한다
	private void deleteRecursively(File entry){
		if(entry.exists()){
			File[] entries = entry.listFiles();
			
			if(entries != null){
				if(entries.length > 0){
					for (int i = 0; i < entries.length; i++) {
						if (entries[i].isDirectory()) {
							deleteRecursively(entries[i]);
						} else {
							entries[i].delete();
						}
					}
				}
				// Deleted only after its children, because File.delete fails on a non-empty
				// directory.
				entry.delete();
			}
		}
	}

}
