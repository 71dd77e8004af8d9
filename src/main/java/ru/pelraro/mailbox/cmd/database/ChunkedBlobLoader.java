/*
 * Loads one row that matches a Where clause into an entity, reading large text columns in byte
 * ranges when their combined size is high. load first asks the database for the byte length of
 * each blob column and keeps the lengths in blobSizes. If their sum exceeds 2094080, it selects
 * only the plain columns through the Dao and then fills each blob column from raw substr queries,
 * split into one to six ranges. Otherwise it selects the plain and blob columns together in one
 * ORM query. In the chunked path, values reach the entity through the BlobColumn callbacks.
 */
package ru.pelraro.mailbox.cmd.database;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

/**
 * A helper class for loading large column values.
 * When their total size is too big, the values are loaded from the table in chunks.
 */
public class ChunkedBlobLoader<Entity, Id> {

    private final Dao<Entity, Id> dao;
    private final String tableName;
    private final List<? extends BlobColumn<Entity>> columns;
    private final List<String> plainColumns;
    private final Where<Entity, Id> where;
    /**
     * Byte length per blob column name. loadSizes fills it, and totalSize and readColumn read it,
     * so loadSizes must run before either of them. If the size query returns no row, the map stays
     * empty.
     */
    private Map<String, Integer> blobSizes = new HashMap<>();

    public ChunkedBlobLoader(Dao<Entity, Id> dao, String tableName, List<? extends BlobColumn<Entity>> columns, List<String> plainColumns, Where<Entity, Id> where) {
        this.dao = dao;
        this.tableName = tableName;
        this.columns = columns;
        this.plainColumns = plainColumns;
        this.where = where;
    }

    public Entity load() throws SQLException {
        loadSizes(columnNames(columns));
        // 2094080 equals 2097152 minus 3072, the same 3 * 1024 margin that readColumn adds. A
        // total of exactly 2094080 still takes the single-query path.
        return totalSize() > 2094080 ? queryAndLoad() : queryPlain();
    }

    private int totalSize() {
        int result = 0;
        // An empty map, as when no row matched, sums to 0 and leads to queryPlain.
        for (int size : blobSizes.values()) {
            result += size;
        }
        return result;
    }

    private Entity queryPlain() throws SQLException {
        QueryBuilder<Entity, Id> queryBuilder = dao.queryBuilder().selectColumns(blobColumnNames());
        queryBuilder.setWhere(where);

        return queryBuilder.queryForFirst();
    }

    /**
     * Despite its name, this returns the plain column names first and then every blob column name,
     * so the single query fetches the whole selection.
     */
    private List<String> blobColumnNames() {
        List<String> result = new ArrayList<>();
        result.addAll(plainColumns);
        result.addAll(CollectionUtils.collect(columns, new Transformer() {
            @Override
            public Object transform(Object input) {
                return columnNameOf((BlobColumn) input);
            }

            public String columnNameOf(BlobColumn<Entity> column) {
                return column.getColumnName();
            }
        }));
        return result;
    }

    private Entity queryAndLoad() throws SQLException {
        // Only plain columns are selected here; the blob columns are left for loadColumns to fill
        // from chunked reads.
        Entity entity = queryBlobRow();
        return loadColumns(entity);
    }

    private Entity queryBlobRow() throws SQLException {
        final QueryBuilder<Entity, Id> queryBuilder = dao.queryBuilder()
                .selectColumns(plainColumns);

        queryBuilder.setWhere(where);

        return queryBuilder.queryForFirst();
    }

    @Nullable
    private Entity loadColumns(Entity entity) throws SQLException {
        Entity ret = entity;

        // Stops at the first column whose read returns null and returns null as the result;
        // columns already set on the entity keep their values. A column of size 0 is set to an
        // empty string.
        for (BlobColumn<Entity> column : columns) {
            final String piece = readColumn(column.getColumnName());
            if (piece == null) {
                ret = null;
                break;
            }
            column.setToContent(entity, piece);
        }

        return ret;
    }

    @Nullable
    private String readColumn(String columnName) throws SQLException {
        final int size = blobSizes.get(columnName);
        // A zero length, which parseSize also gives for a NULL value, returns an empty string
        // without any query.
        if (size == 0) return "";
        // This gives roughly one part per 2097152 bytes after a 3072-byte margin, clamped to
        // between 1 and 6 parts. For size 5000000: (5000000 + 3072) / 2097152 ≈ 2.39, and ceil
        // gives 3 parts.
        final double rough = (size + 3 * 1024.0) / 2097152.0;
        final int cursorChunkedParts = (int) Math.min(Math.max(Math.ceil(rough), 1), 6);
        String ret = null;
        final ByteBuffer buffer = ByteBuffer.allocate(size);
        // SQLite substr positions start at 1, so the first range begins at offset 1 and each later
        // range starts right after the previous one.
        int offset = 1;
        final int[] chunkSizes = splitSizes(size, cursorChunkedParts);
        try {
            // A null chunk adds nothing to the buffer, but the offset still advances, so that
            // range stays as zero bytes in the array.
            for (int chunkSize : chunkSizes) {
                final byte[] chunk = readChunk(columnName, offset, chunkSize);
                if (chunk != null) {
                    buffer.put(chunk);
                }
                offset += chunkSize;
            }
            // Decodes the whole backing array, sized to the byte length measured in loadSizes,
            // with the platform default charset.
            ret = new String(buffer.array(), Charset.defaultCharset());
        } catch (IllegalStateException e) {
            // ignore
        }
        // An IllegalStateException during the reads leaves ret null, which loadColumns turns into
        // a null result.
        return ret;
    }

    private byte[] readChunk(String columnName, int offset, int chunkSize) throws SQLException {
        GenericRawResults<Object[]> rawQuery = dao.queryRaw(
                chunkQuery(columnName, offset, chunkSize),
                new DataType[] {
                        DataType.BYTE_ARRAY
                }
        );
        // Takes the first column of the first row, read as raw bytes.
        return (byte[]) rawQuery.getFirstResult()[0];
    }

    private void loadSizes(String...columnNames) throws SQLException {
        if (columnNames.length > 0) {
            // Builds one SELECT with a length expression per column, against the same table and
            // Where, and takes the first row. Values are matched to column names by position.
            String query = "SELECT " + TextUtils.join(",", sizeQueryColumns(columnNames)) + " " + fromWhereClause();
            GenericRawResults<String[]> rawResult = dao.queryRaw(query);
            String[] sizes = rawResult.getFirstResult();
            if (sizes != null) {
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNames[i];
                    final int size = parseSize(sizes[i]);
                    blobSizes.put(columnName, size);
                }
            }
        }
    }

    private String[] sizeQueryColumns(String[] columnNames) {
        final String[] result = new String[columnNames.length];
        for (int i = 0; i < columnNames.length; ++i) {
            // cast to blob so that length() counts bytes
            result[i] = String.format(Locale.ENGLISH, "length(cast(%s as blob))", columnNames[i]);
        }
        return result;
    }

    private String[] columnNames(List<? extends BlobColumn<Entity>> columns) {
        final String[] result = new String[columns.size()];

        for (int i = 0; i < columns.size(); i++) {
            BlobColumn<Entity> blobColumn = columns.get(i);
            result[i] = blobColumn.getColumnName();
        }

        return result;
    }

    private int parseSize(@Nullable String column) {
        // A SQL NULL length arrives as null and counts as 0 bytes; any other value must parse as
        // an int.
        return column == null ? 0 : Integer.parseInt(column);
    }

    private String chunkQuery(String columnName, int offset, int chunkSize) throws SQLException {
        // Casting to blob makes substr count bytes, matching the byte lengths from
        // sizeQueryColumns. fromWhereClause is concatenated after the formatted part, outside the
        // String.format placeholders.
        return String.format(Locale.ENGLISH, "SELECT substr(cast(%s as blob), %d, %d) " + fromWhereClause(), columnName, offset, chunkSize);
    }

    /**
     * Splits size into near-equal parts and gives the remainder to the first parts, one extra byte
     * each. For example, 5000000 in 3 parts gives 1666667, 1666667 and 1666666, which sum back to
     * 5000000.
     */
    private int[] splitSizes(int size, int pieces) {
        final int []result = new int[pieces];

        for ( int i = 0; i < result.length; i++ ) {
            result[i] = size / pieces;
        }

        for ( int i = 0; i < size % pieces; i++ ) {
            ++result[i];
        }

        return result;
    }

    private String fromWhereClause() throws SQLException {
        // The table name is wrapped in backticks. The condition text comes from the same Where
        // that the ORM queries use.
        return " FROM `" + tableName + "` WHERE " + where.getStatement();
    }

    /**
     * Maps a blob column name to the entity field it fills. setToContent receives the decoded
     * string only in the chunked path.
     */
    public interface BlobColumn<Entity> {

        String getColumnName();

        void setToContent(Entity entity, String piece);
    }
}
