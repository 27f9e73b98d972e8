// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.mime;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Base64;

import wikinger.core.stub.storage.CServiceClient;
import wikinger.document.stub.pool.CDocumentId;

/**
 * Client of the MIME document service at one address.
 */
class CMimeDocumentRepositoryClient implements IMimeDocumentRepository {

	private CServiceClient client;

	CMimeDocumentRepositoryClient(URL address) {
		client = new CServiceClient(address);
	}

	/** nothing to do: the stand-in server has one storage */
	public void setStorageId(int storageId) {
	}

	public CMimeDocumentId createDocument(String sourceURI, CMimeType type, byte[] data) throws RemoteException {
		String[] reply = client.call(RemoteException::new, "createDocument", sourceURI, type.getType(), Base64.getEncoder().encodeToString(data));
		return new CMimeDocumentId(reply[1], reply[2]);
	}

	public CMimeDocumentInfo getDocumentInfo(CDocumentId documentId) throws RemoteException {
		String[] reply = client.call(RemoteException::new, "getDocumentInfo", documentId.getId());
		return reply.length == 1 ? null : new CMimeDocumentInfo(new CMimeDocumentId(documentId.getId(), documentId.getType()),
				reply[1], new CMimeType(reply[2]), Long.parseLong(reply[3]));
	}

	public byte[] getDocumentData(CMimeDocumentId documentId) throws RemoteException {
		return Base64.getDecoder().decode(client.call(RemoteException::new, "getDocumentData", documentId.getId())[1]);
	}
}
