/*
 * Base for stored models, keyed by a random UUID string per instance.
 */
package text2barcode.db;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class JsonModel {
   @JsonProperty
   public String uuid = UUID.randomUUID().toString();
}
