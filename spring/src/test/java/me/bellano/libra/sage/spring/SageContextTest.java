/*
 * Loads the Spring context from context.xml and checks that the "team" bean is a single SqlFactory
 * built by SqlFactoryBean and registered under that name. It then checks that a row inserted
 * before SageContext.init() is still there afterwards.
 */
package me.bellano.libra.sage.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.orm.DataPack;

public class SageContextTest {

	@Test
	public void contextBuildsRegistersAndInitialisesTheFactory() throws Exception {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("me/bellano/libra/sage/spring/context.xml")) {
			SqlFactory sf = ctx.getBean("team", SqlFactory.class);
			assertSame(sf, ctx.getBean("team"));
			// The "&" prefix asks Spring for the FactoryBean itself rather than the object it
			// produces.
			assertEquals(SqlFactory.class, ctx.getBean("&team", SqlFactoryBean.class).getObjectType());
			assertSame(sf, SqlFactory.fetchByRegistedName("team"));

			SqlTable player = sf.getDatabase().getTable("player");
			player.insert(new DataPack(new SqlVar[] { player.getVar("name") }, new Object[] { "ann" }));
			SageContext sage = ctx.getBean(SageContext.class);
			// Initialisation is expected to have run already, so calling init() again must keep
			// the one inserted row.
			assertFalse(sage.isNeedToBeInitiallized());
			sage.init();
			assertEquals(1, player.query().size());
		}
	}
}
