package com.igaworks.dao;

/**
 * Base of the DAOs of the "impression" table that CPEImpressionDAOFactory hands out.
 */
public abstract class AbstractCPEImpressionDAO {
}
