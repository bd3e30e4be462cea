// Stand-in for the app's chat backend, which can't be had here: the businesses, employees,
// training slots and share token it serves, read once from data.json.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

record Data(String shareToken, List<String> slots, List<Business> businesses) {

    record Employee(String id, String firstName, String lastName, String email, String password, String isActive) {}

    record Business(String merchantId, String name, String owner, List<Employee> employees) {}

    static Data load(Path file) throws IOException {
        JsonNode root = new ObjectMapper().readTree(file.toFile());
        List<String> slots = new ArrayList<>();
        root.path("slots").forEach(slot -> slots.add(slot.asText()));
        List<Business> businesses = new ArrayList<>();
        for (JsonNode b : root.path("businesses")) {
            List<Employee> employees = new ArrayList<>();
            for (JsonNode e : b.path("employees")) {
                employees.add(new Employee(e.path("employee_id").asText(), e.path("first_name").asText(),
                        e.path("last_name").asText(), e.path("email").asText(), e.path("password").asText(),
                        e.path("is_active").asText()));
            }
            businesses.add(new Business(b.path("merchant_id").asText(), b.path("business_name").asText(),
                    b.path("owner").asText(), List.copyOf(employees)));
        }
        return new Data(root.path("share_token").asText(), List.copyOf(slots), List.copyOf(businesses));
    }

    /** The business with this merchant id, or null. */
    Business business(String merchantId) {
        return businesses.stream().filter(b -> b.merchantId().equals(merchantId)).findFirst().orElse(null);
    }

    boolean knowsEmail(String email) {
        return businesses.stream().flatMap(b -> b.employees().stream()).anyMatch(e -> e.email().equalsIgnoreCase(email));
    }
}
