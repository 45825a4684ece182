/*
 * Persists two customers, one of them with a last name, and checks that a lowercase prefix of that
 * last name finds only that customer, carrying the row id that persist returned.
 */
package com.ralmevex.android.domain.repository;

import static org.junit.Assert.assertEquals;

import com.ralmevex.android.domain.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The customer search runs on the full-text table customer451. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRepositoryTest {

    @Test
    public void savedCustomerIsFoundByAWordPrefix() {
        CustomerRepository repository = CustomerRepository.getInstance();
        Customer asha = new Customer("Asha");
        asha.setCustomerLastName("Verma");
        int rowId = repository.persist(asha);
        repository.persist(new Customer("Ravi"));

        // "verm" differs from "Verma" in both case and length, so the search has to match a word
        // prefix without regard to case.
        List<Customer> found = repository.getCursorForMatchingCustomer("verm");

        assertEquals(1, found.size());
        assertEquals("Asha", found.get(0).getCustomerName());
        assertEquals(rowId, found.get(0).getRowId());
    }
}
