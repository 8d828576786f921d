package com.jalvedex.game;

/**
 * The signed-in player: user id (0 before sign-in), session key and nickname, set when the
 * login succeeds.
 */
public class GameSession {
	private int uid;
	private String sessionKey;
	private String nickname;

	public GameSession() {
	}

	/**
	 * The nickname given at sign-in; null until setNickname is called.
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * The user id; 0 until setUID stores it after a successful sign-in.
	 */
	public int getUID() {
		return uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setUID(int uid) {
		this.uid = uid;
	}
}
