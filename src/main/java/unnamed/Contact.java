/*
 * One contact row: a name and a phone number, compared by value.
 */
package unnamed;

import java.util.Objects;

public final class Contact {
    public final String name;
    public final String phone;

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Contact)) {
            return false;
        }
        Contact contact = (Contact) other;
        // Two contacts are equal only when both the name and the phone strings match exactly, and
        // the instanceof test makes any other type or null unequal.
        return name.equals(contact.name) && phone.equals(contact.phone);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields as equals, so equal contacts always hash
        // alike in sets and maps.
        return Objects.hash(name, phone);
    }

    @Override
    public String toString() {
        return "Contact(name=" + name + ", phone=" + phone + ")";
    }
}
