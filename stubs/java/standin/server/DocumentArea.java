/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * documents (terms and privacy policy, tutorial, help, purchase sites), images (ApiEtc 795, 797,
 * 798: uploads stored and served back under the paths the app then shows) and the static files
 * the app loads from the same base (plate pictures, tutorial images, common icons).
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class DocumentArea extends Area {

	/** Constants.DOMAIN_REL without its last '/': image paths start with '/' */
	static final String DOMAIN = "https://api-host.example";

	static final String TERMS = "Terms of use\n\n"
			+ "1. You may use this app to register plates, link contents to them and view their access analytics.\n"
			+ "2. Points you buy are used for paid functions and plate terms. They cannot be refunded.\n"
			+ "3. Do not link contents that break the law or the rights of others.\n"
			+ "4. The service may change or end with notice in the app.";
	static final String PRIVACY = "Privacy policy\n\n"
			+ "We keep your user ID, your mail address when you register one, your plates and contents, "
			+ "and the accesses to your plates (time, platform, language, access type). "
			+ "They are used only to run the service and are not given to others.";

	public DocumentArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.prefix("doc/", this::document);
		server.route("api/tag/purchase_site.json", this::purchaseSites);
		server.route("api/common/upload_plate_image.php", req -> upload(req, "1"));
		server.route("api/common/upload_content_image.php", req -> upload(req, "2"));
		server.route("api/common/upload_tile_image.php", req -> upload(req, "3"));
		server.route("api/common/upload_place_image.php", req -> upload(req, "5"));
		server.route("api/common/get_image.php", this::images);
		server.route("api/common/delete_image.php", this::deleteImage);
		server.prefix("upload/", this::file);
		server.prefix("img/", this::file);
		server.prefix("plate_thumb/", req -> png(120, 120, 0x5b7fa6));
		server.prefix("plate_detail/", req -> png(480, 320, 0x3d5a80));
	}

	/**
	 * doc/{sp|spc}/{ja|en}/documents.json, tutorial_new.json, tutorial.html, image/<name>;
	 * doc/help/{sp|spc}/{ja|en}
	 */
	private Object document(Req req) throws IOException {
		String[] parts = req.path.split("/");
		if (parts.length == 4 && "help".equals(parts[1])) {
			return StandInServer.Reply.html("<html><body><h1>Help</h1>"
					+ "<p>Register a plate: read it with NFC or its QR code and enter the activation code.</p>"
					+ "<p>Link a content: choose the content and the plates that open it.</p>"
					+ "<p>Analytics: see how often and from where your plates were read.</p></body></html>");
		}
		if (parts.length == 5 && "image".equals(parts[3])) {
			return png(360, 640, 0x98c1d9);
		}
		if (parts.length != 4) {
			return null;
		}
		switch (parts[3]) {
		case "documents.json":
			// AgreementPolicyData: the app asks again when a version changes
			return new Json().with("ag_ver", "1").with("pp_ver", "1").with("ag_body", TERMS).with("pp_body", PRIVACY);
		case "tutorial_new.json":
			String[][] pages = {
					{ "Register a plate", "Read the plate with NFC or its QR code and enter its activation code.", "tutorial_1.png" },
					{ "Link a content", "Make a content from a web page and link it to your plates.", "tutorial_2.png" },
					{ "See the accesses", "Analytics shows when and from where your plates were read.", "tutorial_3.png" },
			};
			List<Json> tutorial = new ArrayList<>();
			for (String[] page : pages) {
				List<Json> data = new ArrayList<>();
				data.add(new Json().with("text", page[1]).with("image", page[2]));
				tutorial.add(new Json().with("title", page[0]).with("data", data));
			}
			return new Json().with("tutorial", tutorial);
		case "tutorial.html":
			return StandInServer.Reply.html("<html><body><h1>Tutorial</h1>"
					+ "<p>Register a plate, link a content to it and see its accesses.</p></body></html>");
		default:
			return null;
		}
	}

	/** PurchaseSiteData {data:[{site_id, site_name_en, site_name_ja, site_url_en, site_url_ja}]} */
	private Object purchaseSites(Req req) {
		List<Json> sites = new ArrayList<>();
		sites.add(new Json()
				.with("site_id", 1)
				.with("site_name_en", "Plate shop")
				.with("site_name_ja", "Plate shop")
				.with("site_url_en", "https://shop.example/en/")
				.with("site_url_ja", "https://shop.example/ja/"));
		return new Json().with("data", sites);
	}

	/**
	 * Multipart file filedata, ext; tiles add_common, places tag and comment.
	 * CommonImageData: result.path is the thumbnail ("th" + file name) for plate, content and place
	 * images, from which the app takes the original path by removing "/th".
	 */
	private Object upload(Req req, String iType) {
		if (req.user == null) {
			return loginRequired();
		}
		if (req.file == null || req.file.length == 0) {
			return answer(BAD_PARAMETER, "No image.");
		}
		String ext = blank(req.get("ext")) ? req.fileName : req.get("ext");
		ext = ext == null ? "png" : ext.substring(ext.lastIndexOf('.') + 1).replaceAll("[^a-zA-Z]", "").toLowerCase();
		State.Plate plate = state.plate(req.get("tag"));
		if ("5".equals(iType) && plate == null) {
			return answer(NOT_FOUND, "The plate does not exist.");
		}
		State.Upload upload = new State.Upload();
		upload.id = state.newId();
		upload.userId = req.user.id;
		upload.iType = iType;
		upload.tag = req.get("tag");
		upload.comment = req.get("comment");
		upload.common = "1".equals(req.get("add_common"));
		upload.type = "image/" + ext;
		upload.data = req.file;
		String name = upload.id + "." + ext;
		String dir;
		switch (iType) {
		case "1":
			dir = "/upload/plate/u" + req.user.id + "/";
			break;
		case "2":
			dir = "/upload/bookmark/u" + req.user.id + "/";
			break;
		case "3":
			dir = "/img/icon/org/u" + req.user.id + "/";
			break;
		default:
			dir = "/upload/place/p" + plate.id + "/";
			break;
		}
		upload.path = dir + name;
		state.uploads.add(upload);
		String path = "3".equals(iType) ? upload.path : dir + "th" + name;
		return ok().with("result", new Json().with("domain", DOMAIN).with("path", path));
	}

	/** i_type, tag. CommonImageData result: domain, common_path, original_path (the user's uploads; places: the plate's), all_path */
	private Object images(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		String iType = req.get("i_type");
		List<Json> common = new ArrayList<>();
		List<Json> original = new ArrayList<>();
		if ("3".equals(iType)) {
			for (int i = 1; i <= 12; i++) {
				common.add(new Json().with("path", "/img/icon/thumb/" + i + ".png"));
			}
		} else if ("1".equals(iType) || "2".equals(iType)) {
			for (int i = 1; i <= 4; i++) {
				common.add(new Json().with("path", "/upload/common/" + ("1".equals(iType) ? "plate" : "content") + i + ".png"));
			}
		}
		for (State.Upload upload : state.uploads) {
			if (!upload.iType.equals(iType)) {
				continue;
			}
			if ("5".equals(iType) ? upload.tag.equals(req.get("tag")) : upload.userId == req.user.id) {
				original.add(new Json().with("path", upload.path));
				if (upload.common) {
					common.add(new Json().with("path", upload.path));
				}
			}
		}
		List<Json> all = new ArrayList<>(common);
		all.addAll(original);
		return ok().with("result", new Json()
				.with("domain", DOMAIN)
				.with("path", "")
				.with("common_path", common)
				.with("original_path", original)
				.with("all_path", all));
	}

	/** i_type, tag, file_name (the last part of the image's path) */
	private Object deleteImage(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		String fileName = req.get("file_name");
		Iterator<State.Upload> it = state.uploads.iterator();
		while (it.hasNext()) {
			State.Upload upload = it.next();
			String name = upload.path.substring(upload.path.lastIndexOf('/') + 1);
			if (upload.iType.equals(req.get("i_type")) && upload.userId == req.user.id
					&& (name.equals(fileName) || ("th" + name).equals(fileName))) {
				it.remove();
				return ok();
			}
		}
		return answer(NOT_FOUND, "The image does not exist.");
	}

	/** An upload by its path or its thumbnail's; the common images and icons are placeholders */
	private Object file(Req req) throws IOException {
		String path = "/" + req.path;
		for (State.Upload upload : state.uploads) {
			int slash = upload.path.lastIndexOf('/') + 1;
			String thumbnail = upload.path.substring(0, slash) + "th" + upload.path.substring(slash);
			if (upload.path.equals(path) || thumbnail.equals(path)) {
				return new StandInServer.Reply(200, upload.type, upload.data);
			}
		}
		if (path.startsWith("/upload/common/")) {
			return png(240, 240, 0xee6c4d);
		}
		if (path.startsWith("/img/icon/")) {
			return png(96, 96, 0x293241 + 0x1a0c00 * (path.hashCode() & 7));
		}
		return null;
	}

	/** A plain PNG of one colour */
	static StandInServer.Reply png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				deflater.write(0);
				for (int x = 0; x < width; x++) {
					deflater.write(rgb >> 16 & 0xff);
					deflater.write(rgb >> 8 & 0xff);
					deflater.write(rgb & 0xff);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return new StandInServer.Reply(200, "image/png", png.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes("US-ASCII"));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
