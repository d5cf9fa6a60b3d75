package me.bellano.libra.examples;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.orm.DataPack;

/**
 * Loads context.xml: a SqlFactoryBean parsed from shop.xml, registered and rebuilt by a
 * SageContext. Prints the registered names, inserts a row and prints the table.
 */
public class SpringExample {

	public static void main(String[] args) throws Exception {
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("me/bellano/libra/examples/context.xml")) {
			System.out.println("registered: " + SqlFactory.fetchAllRegistedNames());
			SqlTable product = SqlFactory.fetchByRegistedName("shop").getDatabase().getTable("product");
			product.insert(new DataPack(new SqlVar[] { product.getVar("name"), product.getVar("price") },
					new Object[] { "juice", 5 }));
			for (DataPack row : product.query()) {
				row.print();
			}
		}
	}
}
