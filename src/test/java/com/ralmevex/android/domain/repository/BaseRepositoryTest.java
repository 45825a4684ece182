package com.ralmevex.android.domain.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Lookups bind their values with the types the rows are stored with. */
@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {

    @Test
    public void numbersMatchInTheFullTextTableAndANullMatchesNothing() {
        Customer customer = new Customer("Kiran");
        customer.set_id(602);
        customer.setDirty(true);
        CustomerRepository customers = CustomerRepository.getInstance();
        customers.persist(customer);
        customers.persist(new Customer("Ravi"));

        assertEquals("Kiran", customers.getByFieldValues(Collections.<String, Object>singletonMap("_id", 602)).get(0).getCustomerName());
        assertEquals(1, customers.getDirty().size());

        // The last status of a workflow has no action; a status edited from the call's history asks with none.
        ComplaintStatus closed = new ComplaintStatus();
        closed.setWorkflowId(7);
        closed.setStatus("Closed");
        ComplaintStatusRepository.getInstance().persist(closed);
        assertNull(ComplaintStatusRepository.getInstance().getComplaintStatusFromActionName(null, 7));
    }
}
