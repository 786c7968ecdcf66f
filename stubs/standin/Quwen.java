/*
 * Stand-in for the content SDK's server (api.quwen.example, com.nordenex.quwensdk.api.ApiConstants).
 * Part of StandInServer.
 */
package standin;

class Quwen {
	private final Store store;

	Quwen(Store store) {
		this.store = store;
	}

	StandInServer.Reply handle(StandInServer.Req req) {
		return null;
	}
}
