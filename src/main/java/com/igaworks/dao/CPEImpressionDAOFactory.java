package com.igaworks.dao;

/**
 * Picks the impression DAO for the given table and campaign key.
 * @see CPESessionImpressionDAO, CPEPersistImpressionDAO
 */
public class CPEImpressionDAOFactory {
	
	public static AbstractCPEImpressionDAO getImpressionDAO(String tableName, String campaignKey, int clientDeviceNo){
		AbstractCPEImpressionDAO impressionDAO;

		// Only the "impression" table has a DAO; any other name returns null, so callers must
		// check for it.
		if(!tableName.equals("impression")){
			return null;
		}
		// Only "session_count" gets the session DAO; every other key gets the persist DAO.
		if(campaignKey.equals("session_count")){
			impressionDAO = CPESessionImpressionDAO.getInstance();
		}else{
			impressionDAO = CPEPersistImpressionDAO.getInstance();
		}
		
		return impressionDAO;
	}
}
