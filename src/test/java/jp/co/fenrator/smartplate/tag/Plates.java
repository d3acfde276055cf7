package jp.co.fenrator.smartplate.tag;

import java.time.Instant;
import java.time.ZonedDateTime;

import jp.co.fenrator.smartplate.common.EncryptionUtil;
import standin.server.State;

/**
 * Fresh accounts and plates on the stand-in for the plate job tests (the stand-in's state lives
 * for the whole run, so each test makes its own).
 */
class Plates {

	/** An app user whose password is the name + "1234" */
	static State.User user(State state, String name) {
		State.User user = new State.User();
		user.id = ++state.lastId;
		user.app = "sp";
		user.uname = name;
		user.password = new EncryptionUtil("SHA", name + "1234").getResult();
		state.users.add(user);
		return user;
	}

	/**
	 * A plate SP.20047.<1000000 + id>, the user's for a year (null: free, with activation code
	 * 3<id>, short code q<6 digits of id>, sig and NFC chip UID 04...<id>)
	 */
	static State.Plate plate(State state, State.User user, String name) {
		State.Plate plate = new State.Plate();
		plate.id = ++state.lastId;
		plate.tag = "SP.20047." + (1000000 + plate.id);
		plate.acode = "3" + plate.id;
		plate.code = String.format("q%06d", plate.id);
		plate.sig = String.format("%016d", plate.id);
		plate.uid = String.format("04%012X", plate.id);
		plate.name = name;
		plate.cdate = Instant.now().toEpochMilli();
		if (user != null) {
			plate.userId = user.id;
			plate.activateDate = plate.cdate;
			plate.limitDate = ZonedDateTime.now().plusYears(1).toInstant().toEpochMilli();
		}
		state.plates.add(plate);
		return plate;
	}

	/** A category of plates */
	static State.Label label(State state, State.User user, String name) {
		State.Label label = new State.Label();
		label.id = ++state.lastId;
		label.userId = user.id;
		label.type = 1;
		label.label = name;
		state.labels.add(label);
		return label;
	}

	/** A content opening one URL */
	static State.Content content(State state, State.User user, String name) {
		State.Content content = new State.Content();
		content.id = ++state.lastId;
		content.userId = user.id;
		content.name = name;
		State.Link link = new State.Link();
		link.subType = "0";
		link.url = "https://www.example.com/" + name.replace(' ', '-');
		content.links.add(link);
		state.contents.add(content);
		return content;
	}

	/** The plate's URL as its NFC chip carries it */
	static String nfcUrl(State.Plate plate) {
		String[] parts = plate.tag.split("\\.");
		return "https://plate.id/" + parts[0] + parts[1] + "N" + parts[2];
	}
}
