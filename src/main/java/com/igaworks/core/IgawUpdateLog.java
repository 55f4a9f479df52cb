package com.igaworks.core;

/**
 * @brief Manage version of Adbrix library
 */
public class IgawUpdateLog {
	


    /**
     * IGAWorks plugin library version
     */
    protected static String VERSION = "--";

    /**
     * Common version of the core library
     */
    protected static String COMMON_VERSION = "4.5.5a";

    /**
     * VERSION is protected and not final, so classes in this package or subclasses can change what
     * this returns.
     */
    public static String getVersion()
    {
        return VERSION;
    }
    
    public static String getCommonVersion() { return COMMON_VERSION; }
}
