package de.dalnovo.cl.wikinger.walu.io.docbrowser;

import java.util.Hashtable;

import wikinger.document.stub.pool.CDocumentPoolId;
import wikinger.document.stub.pool.IDocumentPoolRepository;

/**
 * Reads the pool ids from the repository and keeps a map from pool name to id.
 */
public class CDocumentPoolPlugin {

	private Hashtable<String, CDocumentPoolId> m_pools = new Hashtable<String, CDocumentPoolId>();	// document pools contained in current database
	
	// read document pools from repository and save them in local map
	public void readDocumentPools(IDocumentPoolRepository docPoolService){

    	Hashtable<String, CDocumentPoolId> pools = new Hashtable<String, CDocumentPoolId>(); 
		CDocumentPoolId[] documentPoolIds = null;

		try {
			// get list of document pool ids
			documentPoolIds = docPoolService.getDocumentPools();

			// for each document pool id get document pool name
			for (int i = 0; i < documentPoolIds.length; i++) {
				try {					
					CDocumentPoolId poolId = documentPoolIds[i];
					String poolName = docPoolService.getDocumentPoolName(poolId); 
					// Only the pools named BlaueReiheA and BlaueReiheB, in any case, are kept; the
					// others are left out.
					if ( ((poolName.equalsIgnoreCase("BlaueReiheA")) || (poolName.equalsIgnoreCase("BlaueReiheB")) ) ){
						pools.put(poolName, poolId);
					}
	
				} catch (Exception x){
					x.printStackTrace();
				}
			}
		} catch (Exception x){
			x.printStackTrace();
		}

		// pools is never null, so the map is always replaced, and is empty when the list could not
		// be read.
		if ( pools != null )
			m_pools = pools;
		
		System.out.println("done");
    }

    // get document pools saved in local map
    public Hashtable<String, CDocumentPoolId> getDocumentPools(){
    	return m_pools;	
    }
	
}
