/*
 * Reads and updates the message table, mostly with raw SQL run through the inherited DAO.
 * searchMessages builds its select with getSelectSQLQuery and turns each row's nine string columns
 * into a MessageDTO through MessageListRowMapper. For that reason the column order in the select
 * must stay in step with the MessageDTO constructor. Failed queries are logged and the methods
 * return null, except getMessageTypes, which returns whatever list it has built so far.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.RawRowMapper;
import com.ralmevex.android.domain.dto.MessageDTO;
import com.ralmevex.android.domain.dto.MessageSearchDTO;
import com.ralmevex.android.domain.dto.OpenMessageDTO;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageRepository extends BaseRepository<Message> {
	private static MessageRepository messageRepository;
	private static final String TAG = MessageRepository.class.getSimpleName();

	/**
	 * Use getInstance method instead.
	 */
	public MessageRepository() {
		super(Message.class);
	}

	public static MessageRepository getInstance() {
		if (messageRepository == null) {
			messageRepository = new MessageRepository();
		}
		return messageRepository;
	}

	/**
	 * Each raw row arrives as a String[] whose single column, at index 0, is one distinct type. If
	 * the query fails, the list collected so far is returned, which may be empty.
	 */
	public List<String> getMessageTypes(){
		final List<String> typeList = new ArrayList<String>();
		String[] result;
		try {
			for (final Iterator iterator = this.getDao(type).queryRaw(
					"SELECT DISTINCT type FROM message", new String[0]).iterator(); iterator.hasNext();) {
				result = (String[]) iterator.next();
				typeList.add(result[0]);
			}

		} catch (final SQLException sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return typeList;
	}

	public List<MessageDTO> searchMessages(MessageSearchDTO messageSearchDTO) {
		List<MessageDTO> messageDTOList = null;
		try {
			messageDTOList = this.getDao(type).queryRaw(getSelectSQLQuery(messageSearchDTO), new MessageListRowMapper()).getResults();
		} catch (final SQLException sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return messageDTOList;

	}

	

	/**
	 * Maps columns by position only, taking indexes 0 to 8 in the order they are selected.
	 * Reordering or adding select columns shifts every value into a different constructor
	 * argument.
	 */
	private class MessageListRowMapper implements RawRowMapper<MessageDTO> {

		@Override
		public MessageDTO mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
			return new MessageDTO(resultColumns[0], resultColumns[1], resultColumns[2], resultColumns[3], resultColumns[4], resultColumns[5], resultColumns[6], resultColumns[7], resultColumns[8]);
		}
	}
	
	private class MessageDtoRowMapper implements RawRowMapper<OpenMessageDTO> {

		@Override
		public OpenMessageDTO mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
			return null;
		}
	}
	
	
	/**
	 * Always limits the search to active messages whose expiryDate is later than SQLite's local
	 * current time. Each non-null filter then adds its own AND clause. For example, type News,
	 * favourite 1 and read null give the clause "AND type='News' AND favorite=1".
	 */
	private String getSelectSQLQuery(MessageSearchDTO messageSearchDTO){
		final StringBuilder selectQuery = new StringBuilder("");
		selectQuery.append("select m.subject, m.message, m.type, m.expiryDate,");
		selectQuery.append("m.id, m.favorite, m.read, m.thumbnailPath, m.thumbnailName");
		selectQuery.append(" from message m where m.active=1 and m.expiryDate > datetime('now','localtime')");
		
		// quotes in the type are doubled so the value stays inside the SQL string literal
		if (messageSearchDTO.getType() != null)
			selectQuery.append(" AND type='").append(String.valueOf(messageSearchDTO.getType()).replace("'", "''")).append("'");
		if (messageSearchDTO.getFavourite() != null)
			selectQuery.append(" AND favorite=").append(messageSearchDTO.getFavourite());
		if (messageSearchDTO.getRead() != null)
			selectQuery.append(" AND read=").append(messageSearchDTO.getRead());
		return selectQuery.toString();
	}
	
	
	/**
	 * Writes the given status into the read column of the message with that id; markMessageFav
	 * does the same for the favorite column.
	 */
	public void markMessageRead(int id, int status){
		String sql = "update message set read="+ status +" where id="+id;
		try {
			this.getDao(type).updateRaw(sql, new String[0]);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}
	
	public void markMessageFav(int id, int status){
		String sql = "update message set favorite="+ status +" where id="+id;
		try {
			this.getDao(type).updateRaw(sql, new String[0]);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}

	public List<OpenMessageDTO> getOpenMessageDTO(){
		
		 List<OpenMessageDTO> messageList = null;
		try {
			messageList = this.getDao(type).queryRaw("select id from message", new MessageDtoRowMapper()).getResults();
		} catch (final SQLException sqle) {
			Log.e(TAG, "exception", sqle);
		}
		return messageList;

	}

	/**
	 * Selects messages that are not favourites and whose expiry is already past. Each String[] row
	 * holds the id at index 0.
	 */
	public List<String[]> getExpiredMessages(){
		List<String[]> messageList = null;
		try {
			messageList = this.getDao(type).queryRaw("select m.id from message m where m.favorite=0 and m.expiryDate < datetime('now','localtime')", new String[0]).getResults();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return messageList;
	}
	
	


}
