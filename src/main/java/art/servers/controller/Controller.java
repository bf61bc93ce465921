package art.servers.controller;

/**
 * A thread of the server; setting exit ends its loop.
 */
public class Controller extends Thread {
	public volatile boolean exit = false;
}
