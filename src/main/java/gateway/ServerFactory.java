/*
 * Opens a ServerClient to a chosen daemon, falling back to the backup daemons in the codebase
 * array. Without a parser name, several daemons are tried round-robin starting at the static
 * serverIndex; the method is synchronized, so concurrent callers advance that index one at a time.
 * With a parser name, only the daemon of that name is tried. A null result means no client could
 * be created.
 */
package gateway;

import com.quadebex.common.util.StrUtil;

public class ServerFactory
{
	// index of the next daemon to try
	private static int serverIndex = 0;
	
	/**
	 * 서버 생성
	 *
	 * @return 서버 객체
	 * @param parser 파서 명
	 * @param daemon 데몬 리스트
	 * @param codebase 백업 데몬 리스트
	 */
	public static final synchronized com.quadebex.server.ServerClient createServer(String parser, serverdef.ServerDefinition[] daemon, serverdef.ServerDefinition[] codebase)
	{
		com.quadebex.server.ServerClient server = null;
		
		int i = 0;

		// 파서명이 없다면 ...
		if(StrUtil.isEmpty(parser) == true)
		{
			// 데몬설정이 하나만 있는 경우
			if(daemon.length == 1)
			{
				try
				{
					server = new com.quadebex.server.ServerClient(daemon[0].getName(),
					                          			   daemon[0].getHost(),
					                          			   daemon[0].getPort());
				}
				catch(Exception ex)
				{
				}
				
				if(server != null)
					return server;
			}
			
			// 데먼설정이 두개 이상일 경우
			else
			{
				for(i = serverIndex; i < daemon.length; i++)
				{
					try
					{
						server = new com.quadebex.server.ServerClient(daemon[i].getName(),
						                          			   daemon[i].getHost(),
						                          			   daemon[i].getPort());
					}
					catch(Exception ex)
					{
					}
					
					if(server != null)
					{
						// Records the slot after the daemon that worked, so the next call starts
						// at the following one; with three daemons and serverIndex 1, success on
						// daemon 1 sets it to 2.
						serverIndex = i + 1;
						break;
					}
				}
				
				// If every daemon from serverIndex onward failed, the earlier ones are tried, so
				// each daemon gets one attempt per call.
				if(server == null && serverIndex > 0)
				{
					for(i = 0; i < serverIndex; i++)
					{
						try
						{
							server = new com.quadebex.server.ServerClient(daemon[i].getName(),
							                          			   daemon[i].getHost(),
							                          			   daemon[i].getPort());
						}
						catch(Exception ex)
						{
						}
						
						if(server != null)
						{
							serverIndex = i + 1;
							break;
						}
					}
				}
				
				// Wraps to 0 after the last daemon: success on daemon 2 of three sets 3, which
				// becomes 0.
				if(serverIndex == daemon.length)
					serverIndex = 0;
			}
			
			// 백업 데몬 설정이 있다면
			if(server == null && codebase != null && codebase.length > 0)
			{
				for(i = 0; i < codebase.length; i++)
				{
					try
					{
						server = new com.quadebex.server.ServerClient(codebase[i].getName(),
						                          			   codebase[i].getHost(),
						                          			   codebase[i].getPort());
					}
					catch(Exception ex)
					{
					}
					
					if(server != null)
						return server;
				}
			}
			
		}
		
		// 파서명이 있다면 ...
		else
		{
			for(i = 0; i < daemon.length; i++)
			{
				if(daemon[i].getName().equals(parser) == true)
				{
					try
					{
						server = new com.quadebex.server.ServerClient(daemon[i].getName(),
						                          			   daemon[i].getHost(),
						                          			   daemon[i].getPort());
					}
					catch(Exception ex)
					{
					}
					
					// A matching daemon returns at once even when its client could not be created,
					// so the backups are not tried in that case.
					return server;
				}
			}

			// 데먼설정이 없을경우 백업 데몬설정으로 체크
			for(i = 0; i < daemon.length; i++)
			{
				// The outer loop only repeats the backup scan and returns on the first backup that
				// connects; with an empty daemon array, no backup is tried.
				for(int j = 0; codebase != null && j < codebase.length; j++)
				{
					try
					{
						server = new com.quadebex.server.ServerClient(codebase[j].getName(),
						                          			   codebase[j].getHost(),
						                          			   codebase[j].getPort());
					}
					catch(Exception ex)
					{
					}
					
					if(server != null)
						return server;
				}
			}
		}
		
		return server;
		
	}
}
