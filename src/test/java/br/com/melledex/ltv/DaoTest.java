/*
 * Exercises GenericModel through Alarms on the test database. Saving inserts and then updates, raw
 * SQL where clauses filter queries and deletes, and constraint failures surface as the DAO's typed
 * exceptions.
 */
package br.com.melledex.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.janmuller.android.dao.api.UUIDId;
import eu.janmuller.android.dao.exceptions.ConstraintExceptionFactory;
import eu.janmuller.android.dao.exceptions.SimpleDroidDaoNotnullConstraintException;
import eu.janmuller.android.dao.exceptions.SimpleDroidDaoUniqueConstraintException;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * One day ahead of now; only its offsets matter, LATER + 5 and LATER + 9.
     */
    private static final long LATER = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;

    private static Alarms alarm(int evento, long millisecs) {
        Alarms alarm = new Alarms();
        alarm.id_evento = evento;
        alarm.titulo = "Evento " + evento;
        alarm.millisecs = millisecs;
        alarm.lembrar_30 = true;
        // save returns the model itself, with its new id already set.
        return alarm.save();
    }

    @Test
    public void savesUpdatesQueriesAndDeletes() {
        Alarms first = alarm(1, LATER);
        alarm(2, LATER + 9);
        first.titulo = "Outro";
        // A second save on the same object updates its row, so the count below stays at 2.
        first.save();

        List<Alarms> all = Alarms.getAllObjects(Alarms.class);
        assertEquals(2, all.size());
        // The quoted value still matches, because SQLite applies the column's INTEGER affinity to
        // the text before comparing.
        List<Alarms> found = Alarms.getByQuery(Alarms.class, "millisecs = '" + LATER + "'");
        assertEquals(1, found.size());
        assertEquals("Outro", found.get(0).titulo);
        assertEquals(first.id, found.get(0).id);
        assertTrue(found.get(0).lembrar_30);

        // LATER is below LATER + 5 but LATER + 9 is not, so only event 2 survives.
        Alarms.deleteByQuery(Alarms.class, "millisecs < " + (LATER + 5));
        assertEquals(2, Alarms.getAllObjects(Alarms.class).get(0).id_evento);
    }

    @Test
    public void constraintErrorsComeOutAsTheirExceptions() {
        Alarms first = alarm(1, LATER);
        Alarms copy = new Alarms();
        // Copying the first alarm's id and flagging it as set by hand forces an insert, which
        // clashes with the existing primary key.
        UUIDId id = new UUIDId(first.id.getId().toString());
        id.manuallySetId(true);
        copy.id = id;
        try {
            copy.save();
            fail();
        } catch (SimpleDroidDaoUniqueConstraintException expected) {
        }
        // The factory is checked directly with a not-null message in SQLite's wording, since no
        // save here produces one.
        assertTrue(ConstraintExceptionFactory.getException(new SQLiteConstraintException(
                "NOT NULL constraint failed: Alarms.titulo")) instanceof SimpleDroidDaoNotnullConstraintException);
    }
}
