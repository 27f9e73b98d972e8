// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.pool;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;

import wikinger.core.stub.storage.CServiceClient;

/**
 * Client of the document pool service at one address. Pool ids are the pool names.
 */
class CDocumentPoolRepositoryClient implements IDocumentPoolRepository {

	private static final String POOL_ID = "wikinger.document.storage.pool.CDocumentPoolId";

	private CServiceClient client;
	private int storageId;

	CDocumentPoolRepositoryClient(URL address) {
		client = new CServiceClient(address);
	}

	public int connect(String database) throws wikinger.core.stub.storage.XStorage, RemoteException {
		storageId = Integer.parseInt(client.call(wikinger.core.stub.storage.XStorage::new, "connect", database)[1]);
		return storageId;
	}

	public int getStorageId() {
		return storageId;
	}

	public CDocumentPoolId getDocumentPoolId(String name, boolean create) throws XStorage, RemoteException {
		return new CDocumentPoolId(client.call(XStorage::new, "getDocumentPoolId", name, String.valueOf(create))[1], POOL_ID);
	}

	public CDocumentPoolId[] getDocumentPools() throws XStorage, RemoteException {
		return Arrays.stream(client.call(XStorage::new, "getDocumentPools")).skip(1)
				.map(name -> new CDocumentPoolId(name, POOL_ID)).toArray(CDocumentPoolId[]::new);
	}

	public String getDocumentPoolName(CDocumentPoolId poolId) throws XStorage, RemoteException {
		return client.call(XStorage::new, "getDocumentPoolName", poolId.getId())[1];
	}

	public String[] getDocumentUris(CDocumentPoolId poolId) throws XStorage, RemoteException {
		String[] reply = client.call(XStorage::new, "getDocumentUris", poolId.getId());
		return Arrays.copyOfRange(reply, 1, reply.length);
	}

	public CDocumentInfo getDocumentInfo(CDocumentPoolId poolId, String uri, int release) throws XStorage, RemoteException {
		String[] reply = client.call(XStorage::new, "getDocumentInfo", poolId.getId(), uri, String.valueOf(release));
		return reply.length == 1 ? null : new CDocumentInfo(new CDocumentId(reply[2], reply[1]), Long.parseLong(reply[3]));
	}

	public int addDocument(CDocumentPoolId poolId, String uri, CDocumentId documentId) throws XStorage, RemoteException {
		return Integer.parseInt(client.call(XStorage::new, "addDocument", poolId.getId(), uri, documentId.getId())[1]);
	}

	/** nothing to do: the stand-in server stores every change at once */
	public void commit() {
	}

	/** nothing to do: the stand-in server keeps no connection */
	public void disconnect() {
	}
}
