/*
 * Lazily makes one shared CPESessionImpressionDAO on the first getInstance call; the private
 * constructor keeps every caller on it.
 */
package com.igaworks.dao;

/**
 * The impression DAO for the "session_count" key.
 */
public class CPESessionImpressionDAO extends AbstractCPEImpressionDAO {

	private static CPESessionImpressionDAO instance;

	private CPESessionImpressionDAO() {}

	public static synchronized CPESessionImpressionDAO getInstance() {
		if (instance == null)
			instance = new CPESessionImpressionDAO();
		return instance;
	}
}
