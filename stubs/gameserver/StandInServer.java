package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server, which is not in the project and is not rebuilt. It speaks the
 * contract that com.kb.Carrom3DFulla.GameServer.GameServerClient expects: form posts to
 * BASE/gsvc/GameServiceEx.asmx/Method and BASE/gsvc/GameService.asmx/Method, answers with their
 * payload between markers inside a small XML wrapper, and boards of two players kept in memory,
 * sent as the 22-field record split on '~'. start(0) runs it in-process on a free local port;
 * main(port [latestVersion]) runs it alone so that several runs of the app can share it.
 */
public class StandInServer implements HttpHandler
{
	static final String NOT_SET = "470ca000";		// 36000.0f: no opening angle yet
	static final String BOARD_CALLS = " IsBoardAvailable GetBoardState AbandonBoard EnableChat SendChatMsg PositionAndShootStrikerEx3"
		+ " StrokeCompleted SetNextPlayerEx ArrangeForOpeningShot SetRackConfig SetCalledObjects ConcedeFrame AcknowledgeConceding ";
	static StandInServer running;

	/** The app version that GetLatestVersion reports as the latest one published. */
	public static String latestVersion = "1.0";
	/** The announcement that GetAnnouncement hands to clients that last saw one before announcementTS. */
	public static String announcement = null;
	public static long announcementTS = 0;

	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool();
	final Map<String, Board> boards = new HashMap<String, Board>();
	final Set<String> activeUsers = new HashSet<String>();
	int boardCount = 0;

	static class Board
	{
		String id, type, rack, status = "Waiting";
		String x = "0", y = "0", vx = "0", vy = "0", power = "0", angle = NOT_SET;
		boolean open;					// a public board, matched by type
		int players = 1, cur = 0, strokes = 0, done = 0, cueSpin = 0, called = 0;
		String[] names = new String[2], versions = new String[2];
		boolean[] chatOn = new boolean[2];
		@SuppressWarnings("unchecked")
		ArrayDeque<String>[] chat = new ArrayDeque[] { new ArrayDeque<String>(), new ArrayDeque<String>() };

		boolean over()
		{
			return status.equals("BoardAbandoned") || status.equals("InviteRejected");
		}
	}

	StandInServer(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/gsvc/GameServiceEx.asmx/", this);
		http.createContext("/gsvc/GameService.asmx/", this);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a fresh stand-in on this machine (port 0: a free one) and returns its base URI. */
	public static synchronized String start(int port) throws IOException
	{
		stop();
		running = new StandInServer(port);
		return "http://127.0.0.1:" + running.http.getAddress().getPort();
	}

	public static synchronized void stop()
	{
		if (running != null)
		{
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length > 1)
			latestVersion = args[1];
		System.out.println("Game server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
		}
		String payload;
		int code = 200;
		try
		{
			synchronized (this)
			{
				payload = call(path.substring(path.lastIndexOf('/') + 1), form);
			}
			if (payload == null)
			{
				code = 404;
				payload = "no such method";
			}
		}
		catch (RuntimeException e)
		{
			code = 400;
			payload = "bad request: " + e;
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + payload + "</string>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	String call(String method, Map<String, String> f)
	{
		switch (method)
		{
		case "GetLatestVersion":
			return "[VER_S]" + latestVersion + "[VER_E]";
		case "RegisterFBUser":
			if ("Y".equals(f.get("active")))
				activeUsers.add(f.get("userid"));
			else
				activeUsers.remove(f.get("userid"));
			return "OK";
		case "IsFBUserActive":
			return activeUsers.contains(f.get("userid")) ? "[B_TRUE]" : "[B_FALSE]";
		case "GetAnnouncement":
			return announcement != null && announcementTS > number(f.get("notifTS")) ? "[NOTIF_B]" + announcement + "[NOTIF_E]" : "NONE";
		case "JoinEx2":
			return join(clean(f.get("boardID")), f.get("type"), clean(f.get("playerName")), clean(f.get("rack")), clean(f.get("version")));
		case "PeekAvailableBoards":
			int n = 0;
			for (Board b : boards.values())
				if (b.open && b.status.equals("Waiting") && b.type.equals(f.get("type")) && !b.id.equals(f.get("boardID")))
					n++;
			return "[PEEK_S]" + n + "[PEEK_E]";
		}
		if (!BOARD_CALLS.contains(" " + method + " "))
			return null;
		Board b = boards.get(f.getOrDefault("boardID", ""));
		String seat = f.containsKey("playerID") ? f.get("playerID") : f.get("curPlayerID");
		int me = seat == null ? -1 : Integer.parseInt(seat);
		if (method.equals("IsBoardAvailable"))
			return b != null && b.status.equals("Waiting") ? "[B_YES]" : "[B_NO]";
		if (method.equals("AbandonBoard") && me == -99 && b != null)
		{
			if (b.status.equals("Waiting"))
				b.status = "InviteRejected";	// the invited player declined
			return "OK";
		}
		if (b == null || me < 0 || me >= b.players)
			return "ERROR: no board " + f.get("boardID") + " with player " + seat;
		boolean inPlay = b.players == 2 && !b.over();
		switch (method)
		{
		case "GetBoardState":
			return record(b, me, true);
		case "AbandonBoard":
			if (!b.over())
				b.status = "BoardAbandoned";
			break;
		case "EnableChat":
			b.chatOn[me] = Boolean.parseBoolean(f.get("enable"));
			break;
		case "SendChatMsg":
			if (inPlay && b.chatOn[1 - me])
				b.chat[1 - me].add(f.getOrDefault("msg", "").replace('~', '-'));
			break;
		case "PositionAndShootStrikerEx3":
			boolean shoot = Boolean.parseBoolean(f.get("shoot"));
			if (!inPlay || (shoot && b.status.equals("StrokeStarted") && b.cur == me))
				break;			// a shot sent again is one stroke
			b.cur = me;
			b.x = hex(f.get("x"));
			b.y = hex(f.get("y"));
			b.vx = hex(f.get("vx"));
			b.vy = hex(f.get("vy"));
			b.angle = hex(f.get("initAngle"));
			b.power = hex(f.get("power"));
			b.cueSpin = Integer.parseInt(f.get("cueSpin"));
			b.called = Integer.parseInt(f.get("calledObjs"));
			b.status = shoot ? "StrokeStarted" : "PositioningStriker";
			if (shoot)
			{
				b.strokes++;
				b.done = 0;
			}
			break;
		case "StrokeCompleted":
			if (inPlay && b.status.equals("StrokeStarted"))
				b.done |= 1 << me;
			break;
		case "SetNextPlayerEx":
			if (inPlay && b.status.equals("StrokeStarted"))
			{
				b.cur = Integer.parseInt(f.get("nextPlayer"));
				b.status = "ReadyToPlay";
			}
			break;
		case "ArrangeForOpeningShot":
			if (inPlay)
				b.angle = hex(f.get("angle"));
			break;
		case "SetRackConfig":
			if (inPlay)
				b.rack = clean(f.get("rack"));
			break;
		case "SetCalledObjects":
			if (inPlay)
				b.called = Integer.parseInt(f.get("objs"));
			break;
		case "ConcedeFrame":
			if (inPlay)
				b.status = "FrameConceded";
			break;
		case "AcknowledgeConceding":
			if (inPlay && b.status.equals("FrameConceded"))
			{
				b.cur = Integer.parseInt(f.get("nextPlayer"));
				b.done = 0;
				b.status = "ReadyToPlay";
			}
			break;
		}
		return record(b, me, false);
	}

	/** The first player on a board waits in seat 0; the second takes seat 1 and the host's rack. */
	String join(String id, String type, String name, String rack, String version)
	{
		Board b = null;
		if (id.isEmpty())
		{
			for (Board w : boards.values())
				if (w.open && w.status.equals("Waiting") && w.type.equals(type))
					b = w;
		}
		else
			b = boards.get(id);
		if (b != null && b.status.equals("Waiting") && b.type.equals(type))
		{
			b.players = 2;
			b.names[1] = name.isEmpty() ? "Player2" : name;
			b.versions[1] = version;
			b.status = "ReadyToPlay";
			return record(b, 1, false);
		}
		if (b != null && !b.over())
			return "ERROR: board " + id + " is taken";
		b = new Board();
		b.open = id.isEmpty();
		b.id = b.open ? "#" + ++boardCount : id;
		b.type = type;
		b.rack = rack;
		b.names[0] = name.isEmpty() ? "Player1" : name;
		b.versions[0] = version;
		boards.put(b.id, b);
		return record(b, 0, false);
	}

	/** The board as the player in seat me sees it; a chat line from the other player is sent once. */
	String record(Board b, int me, boolean withChat)
	{
		String chat = withChat && !b.chat[me].isEmpty() ? b.chat[me].poll() : "";
		String names = b.names[0], versions = b.versions[0];
		if (b.players == 2)
		{
			names += "$" + b.names[1];
			versions += ":" + b.versions[1];
		}
		return "[BoardStart]" + String.join("~", b.id, b.type, "2", "" + b.players, "" + me, "" + b.cur,
			b.x, b.y, b.vx, b.vy, b.power, b.angle, b.status, "" + b.strokes, "" + b.done, names, b.rack,
			"" + b.cueSpin, "" + b.called, chat, (b.chatOn[0] && b.chatOn[1]) ? "1" : "0", versions) + "[BoardEnd]";
	}

	/** Names, ids and versions lose the record's separators ('~', '$' between names, ':' between versions). */
	static String clean(String s)
	{
		return s == null ? "" : s.replaceAll("[~$:]", "-");
	}

	/** A float as the client sends it: the hex of its IEEE bits (checked, then kept as sent). */
	static String hex(String s)
	{
		Long.parseLong(s, 16);
		return s;
	}

	static long number(String s)
	{
		try
		{
			return Long.parseLong(s);
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}
}
