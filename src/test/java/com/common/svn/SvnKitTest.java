/*
 * Drives SvnKit, Diff and Export against a local repository created in a temporary folder,
 * building five revisions by import, delete and move. Diff is checked for files changed between
 * two revisions of one URL, for writing nothing when both revisions are equal, and between two
 * URLs. Export is checked at an old revision and at head.
 */
package com.common.svn;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

public class SvnKitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String path, String text) throws Exception {
		// Paths are relative to the temporary root, and parent folders are created first.
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("utf-8"));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "utf-8");
	}

	@Test
	public void importDeleteMoveExportAndDiff() throws Exception {
		// createLocalRepository returns the repository URL; trunk is a path inside it.
		String trunk = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false) + "/trunk";
		SvnKit kit = new SvnKit("user", "passwd");
		write("v1/a.txt", "one");
		kit.imp(tmp.getRoot() + "/v1", trunk);                 // r1
		kit.delete(trunk + "/a.txt");                          // r2
		write("v3/a.txt", "two");
		write("v3/sub/b.txt", "bee");
		kit.imp(tmp.getRoot() + "/v3", trunk);                 // r3
		kit.move(trunk + "/a.txt", trunk + "/c.txt");          // r4

		File diff = new File(tmp.getRoot(), "diff");
		Diff.main(new String[] { "user=u", "passwd=p", "preUrl=" + trunk, "preRev=1", "endRev=3", "destPath=" + diff });
		// Between r1 and r3, a.txt was deleted and added again with new content, so the diff holds
		// the r3 version along with the new sub/b.txt.
		assertEquals("two", read(new File(diff, "a.txt")));
		assertEquals("bee", read(new File(diff, "sub/b.txt")));

		File same = new File(tmp.getRoot(), "same");
		Diff.main(new String[] { "preUrl=" + trunk, "preRev=3", "endRev=3", "destPath=" + same });
		// Equal revisions give no changes, so destPath must not be created.
		assertFalse(same.exists());

		// The branch is a sibling of trunk in the same repository.
		String branch = trunk.replace("/trunk", "/branch");
		write("v5/new.txt", "new");
		kit.imp(tmp.getRoot() + "/v5", branch);                // r5
		File other = new File(tmp.getRoot(), "other");
		Diff.main(new String[] { "preUrl=" + trunk, "preRev=4", "endUrl=" + branch, "endRev=5", "destPath=" + other });
		assertEquals("new", read(new File(other, "new.txt")));

		File r1 = new File(tmp.getRoot(), "r1");
		Export.main(new String[] { "user=u", "passwd=p", "srcUrl=" + trunk, "destPath=" + r1, "preRev=1" });
		assertEquals("one", read(new File(r1, "a.txt")));
		File head = new File(tmp.getRoot(), "head");
		kit.export(trunk, head.getPath());
		// Head comes after the move in r4, so only c.txt exists.
		assertEquals("two", read(new File(head, "c.txt")));
		assertFalse(new File(head, "a.txt").exists());
	}
}
