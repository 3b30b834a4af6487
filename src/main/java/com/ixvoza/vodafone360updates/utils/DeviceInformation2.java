package com.ixvoza.vodafone360updates.utils;

import com.ixvoza.vodafone360updates.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lists of application data: names, packages, versions,
 * storage paths and sizes.
 */
public class DeviceInformation2
{
	final DeviceXmlWriter deviceInfo;

	//Number of applications
	private int count;

	//List of application names
	public List< String > appNames;

	//List of package names of the applications
	public List< String > appPackages;

	//List of the application versions
	public List< String > appVersions;

	//List of the application storage paths
	public List< String > appPaths;

	//List of application sizes
	public List< Long > appSizes;

	/**
	 * Initialise internal variables
	 */
	public DeviceInformation2( DeviceXmlWriter deviceXmlWriter )
	{
		deviceInfo = deviceXmlWriter;

		Logger.log( "DeviceInformationUtils: Creating ListOfApplications object" );
		count = 0;
		appNames = new ArrayList< String >();
		appPackages = new ArrayList< String >();
		appVersions = new ArrayList< String >();
		appPaths = new ArrayList< String >();
		appSizes = new ArrayList< Long >();
	}

	/**
	 * Folds the sizes, versions, packages and paths lists in that fixed order with the
	 * 31-multiplier scheme, so reordering the lines changes the result; a null list contributes 0.
	 * Application names and the count are not part of the hash.
	 */
	public long computeHash()
	{
		long hash = 1;
		hash = hash * 31L + ( ( appSizes == null ) ? 0 : appSizes.hashCode() );
		hash = hash * 31L + ( ( appVersions == null ) ? 0 : appVersions.hashCode() );
		hash = hash * 31L + ( ( appPackages == null ) ? 0 : appPackages.hashCode() );
		hash = hash * 31L + ( ( appPaths == null ) ? 0 : appPaths.hashCode() );
		Logger.log( "DeviceInformationUtils: Hashcode value(" + hash + ")" );
		return hash;
	}

	/**
	 * @return Number of applications
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * @param position The index within <code>appNames</code> 
	 * @return String representation of the name of the application at
	 * position <code>position</code>, or an empty String
	 */
	public String getAppName( int position )
	{
		String appName = "";
		// Only an index past the end is guarded; a null element or a missing list yields the empty
		// String.
		if( appNames != null && appNames.size() > position )
		{
			appName = ApplicationUtils.nullToEmpty( appNames.get( position ) );
		}
		return appName;
	}

	/**
	 * @param position The index within <code>appVersions</code> 
	 * @return String representation of the version of the 
	 * application at position <code>position</code>, or an empty String
	 */
	public String getAppVersion( int position )
	{
		String appVersion = "";
		if( appVersions != null && appVersions.size() > position )
		{
			appVersion = ApplicationUtils.nullToEmpty( appVersions.get( position ) );
		}
		return appVersion;
	}

	/**
	 * @param position The index within <code>appPackages</code> 
	 * @return String representation of the name of the package of the 
	 * application at position <code>position</code>, or an empty String
	 */
	public String getAppPackage( int position )
	{
		String appPackage = "";
		if( appPackages != null && appPackages.size() > position )
		{
			appPackage = ApplicationUtils.nullToEmpty( appPackages.get( position ) );
		}
		return appPackage;
	}

	/**
	 * @param position The index within <code>appPaths</code> 
	 * @return String representation of the storage path of the 
	 * application at position <code>position</code>, or an empty String
	 */
	public String getAppPath( int position )
	{
		String appPath = "";
		if( appPaths != null && appPaths.size() > position )
		{
			appPath = ApplicationUtils.nullToEmpty( appPaths.get( position ) );
		}
		return appPath;
	}

	/**
	 * @param position The index within <code>appSizes</code> 
	 * @return String representation of the size of the 
	 * application at position <code>position</code>, or an empty String
	 */
	public String getAppSize( int position )
	{
		String appSize = "";
		Long size;
		if( appSizes != null && appSizes.size() > position )
		{
			size = appSizes.get( position );
			// A null size stays null until nullToEmpty, so the caller sees "" rather than "null".
			appSize = ApplicationUtils.nullToEmpty( ( size != null ) ? Long.toString( size ) : null );
		}
		return appSize;
	}
}
