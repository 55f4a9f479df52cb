package com.igaworks.dao;

/**
 * The impression DAO for every key but "session_count".
 */
public class CPEPersistImpressionDAO extends AbstractCPEImpressionDAO {

	private static CPEPersistImpressionDAO instance;

	private CPEPersistImpressionDAO() {}

	public static synchronized CPEPersistImpressionDAO getInstance() {
		if (instance == null)
			instance = new CPEPersistImpressionDAO();
		return instance;
	}
}
