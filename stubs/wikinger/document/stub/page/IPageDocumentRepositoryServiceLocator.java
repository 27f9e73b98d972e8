// Stand-in for the repository client library, which cannot be had here (see wikinger.core.stub.storage.RepositoryServer).
package wikinger.document.stub.page;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Makes clients of the page document service.
 */
public class IPageDocumentRepositoryServiceLocator {

	/** has no effect: the stand-in server keeps no sessions */
	public void setMaintainSession(boolean maintainSession) {
	}

	/** default address; its path names the service */
	public String getPageDocumentRepositoryAddress() {
		return "http://localhost:8080/repository/services/PageDocumentRepository";
	}

	public IPageDocumentRepository getPageDocumentRepository(URL address) throws ServiceException {
		return new CPageDocumentRepositoryClient(address);
	}
}
