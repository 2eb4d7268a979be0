package unnamed;

import java.util.List;

/** The body that opens a hub connection: the methods it may call and its first invocations */
public class BatchInvocation {
	private final String[] methodNames;
	private final List<HubInvocation> invocations;

	public BatchInvocation(String[] methodNames, List<HubInvocation> invocations) {
		this.methodNames = methodNames;
		this.invocations = invocations;
	}
}
